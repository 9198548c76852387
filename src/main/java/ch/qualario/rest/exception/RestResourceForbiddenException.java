package ch.qualario.rest.exception;

/**
 * The Class RestResourceForbiddenException.
 */
public class RestResourceForbiddenException extends RestException {

	/**
	 * Instantiates a new resource forbidden exception.
	 */
	public RestResourceForbiddenException() {
		// Every constructor only forwards to RestException, so this type adds no state. Callers
		// tell a forbidden resource apart from other failures by the exception's class alone.
		super();
	}

	/**
	 * Instantiates a new resource forbidden exception.
	 *
	 * @param message
	 *            the message
	 */
	public RestResourceForbiddenException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new resource forbidden exception.
	 *
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public RestResourceForbiddenException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new resource forbidden exception.
	 *
	 * @param cause
	 *            the cause
	 */
	public RestResourceForbiddenException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new resource forbidden exception.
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
	public RestResourceForbiddenException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		// Both flags pass straight through to Throwable. False for writableStackTrace leaves the
		// stack trace empty.
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
