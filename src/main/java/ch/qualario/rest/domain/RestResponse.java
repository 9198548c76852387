/*
 * Carries the outcome of a REST call: a success flag, a status code, an optional message with
 * parameters and a typed payload. Each build method overwrites every field and returns this, so
 * one instance can be refilled without stale values. buildSuccess always sets code 200, while
 * buildError takes the code from its caller.
 */
package ch.qualario.rest.domain;

/**
 * Generic class to be used for JSON encapsulation for standard rest operations
 *
 * @param <T> : The JSON representation of the entity used in the data tag.
 *            
 */
public class RestResponse<T> {

    public static final int HTTP_OK = 200;

    public static final int HTTP_ERROR = 500;

    protected boolean success;
    
    protected String message;
    
    protected String[] messageParams;
    
    protected int code;
    
    protected T data;
    
    
    /**
     * The no-data form leaves data null, as for a 2xx answer that has no body or whose body is not
     * read.
     */
    public RestResponse<T> buildSuccess() {
    	setSuccess(true);
    	setCode(HTTP_OK);
    	setMessage(null);
    	setMessageParams(null);
    	setData(null);
    	return this;
    }
    
    public RestResponse<T> buildSuccess(T data) {
    	setSuccess(true);
    	setCode(HTTP_OK);
    	setMessage(null);
    	setMessageParams(null);
    	setData(data);
    	return this;
    }
    
    /**
     * For example, buildError(404, "Not Found") yields success false, code 404, that message, and
     * null params and data.
     */
    public RestResponse<T> buildError(int httpCode, String message) {
    	setSuccess(false);
    	setCode(httpCode);
    	setMessage(message);
    	setMessageParams(null);
    	setData(null);
    	return this;
    }
    
    /**
     * Same as the two-argument form, but also keeps the parameters to be filled into the message.
     */
    public RestResponse<T> buildError(int httpCode, String message, String[] messageParams) {
    	setSuccess(false);
    	setCode(httpCode);
    	setMessage(message);
    	setMessageParams(messageParams);
    	setData(null);
    	return this;
    }

	
    
    public boolean isSuccess() {
		return success;
	}

	/**
	 * Setters are protected, so code outside this package and its subclasses changes the state
	 * only through the build methods.
	 */
	protected void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

	public String[] getMessageParams() {
		return messageParams;
	}

	protected void setMessageParams(String[] messageParams) {
		this.messageParams = messageParams;
	}

	public int getCode() {
		return code;
	}

	protected void setCode(int code) {
		this.code = code;
	}

	public T getData() {
		return data;
	}

	protected void setData(T data) {
		this.data = data;
	}

	
}
