package ch.qualario.rest.exception;

/**
 * The Class RestResourceNotFoundException.
 *
 */
public class RestResourceNotFoundException extends RestException {

	/**
	 * Instantiates a new resource not found exception.
	 */
	public RestResourceNotFoundException() {
		// Every constructor only forwards to RestException, so this type adds no state. Callers
		// tell a missing resource apart from other failures by the exception's class alone.
		super();
	}

	/**
	 * Instantiates a new resource not found exception.
	 *
	 * @param message
	 *            the message
	 */
	public RestResourceNotFoundException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new resource not found exception.
	 *
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public RestResourceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new resource not found exception.
	 *
	 * @param cause
	 *            the cause
	 */
	public RestResourceNotFoundException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new resource not found exception.
	 *
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 * @param enableSuppression
	 *            the enable suppression
	 * @param writableStackTrace
	 *            the writable stack trace
	 */
	public RestResourceNotFoundException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// Both flags pass straight through to Throwable. False for writableStackTrace leaves the
		// stack trace empty.
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
