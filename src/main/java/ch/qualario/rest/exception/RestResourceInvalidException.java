package ch.qualario.rest.exception;

/**
 * The Class RestResourceInvalidException.
 */
public class RestResourceInvalidException extends RestException {

	/**
	 * Instantiates a new resource invalid exception.
	 */
	public RestResourceInvalidException() {
		// Every constructor only forwards to RestException, so this type adds no state. Callers
		// tell an invalid resource apart from other failures by the exception's class alone.
		super();
	}

	/**
	 * Instantiates a new resource invalid exception.
	 *
	 * @param message
	 *            the message
	 */
	public RestResourceInvalidException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new resource invalid exception.
	 *
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public RestResourceInvalidException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new resource invalid exception.
	 *
	 * @param cause
	 *            the cause
	 */
	public RestResourceInvalidException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new resource invalid exception.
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
	public RestResourceInvalidException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// Both flags pass straight through to Throwable. False for writableStackTrace leaves the
		// stack trace empty.
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
