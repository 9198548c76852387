package ch.qualario.rest.exception;

/**
 * The Class RestException.
 */
public class RestException extends Exception {

	/**
	 * Instantiates a new rest exception.
	 */
	public RestException() {
		super();
	}

	/**
	 * Instantiates a new rest exception.
	 *
	 * @param message
	 *            the message
	 */
	public RestException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new rest exception.
	 *
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public RestException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a new rest exception.
	 *
	 * @param cause
	 *            the cause
	 */
	public RestException(Throwable cause) {
		super(cause);
	}

	/**
	 * Instantiates a new rest exception.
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
	public RestException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
