package com.ralmevio.eobject.core.exception;

import java.io.Serializable;

/**
 * Checked core exception optionally carrying a numeric error code.
 */
public class EObjectCoreException extends Exception implements Serializable
{
    /**
     * This constant can be used as the value of the {@link serialVersionUID} attribute of the underlying serializable
     * class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Error codes in the 451 to 454 range; constructors without a code leave errorCode at 0.
     */
    public static final int FORBIDDEN_REQUEST = 454;
    public static final int UNAUTORISED_REQUEST = 453;
    public static final int UNAUTORISED_CHANGE_STATUS = 452;
    public static final int UNAVAILABLE_INPUT_DATA = 451;
    
    private int errorCode; 
    /**
     * Constructs a new instance of <code>EObjectCoreException</code>.
     */
    public EObjectCoreException()
    {
        // The no-argument form still supplies a fixed message, so getMessage is not null.
        super("No specified");
    }

    /**
     * Constructs a new instance of <code>EObjectCoreException</code>.
     */
    public EObjectCoreException(final String msg)
    {
        super(msg);
    }

    /**
     * Constructs a new instance of <code>EObjectCoreException</code>.
     */
  
    public EObjectCoreException(final String msg, final Throwable t)
    {
        super(msg, t);
    }
    /**
     * Constructs a new instance of <code>EObjectCoreException</code>.
     * @param code
     *      - Error code of the exception
     * @param message
     *      - Message of the exception
     */
    public EObjectCoreException(int code, String message) {
    	super(message);
        errorCode = code;
    }

    /**
     * Constructs a new instance of <code>EObjectCoreException</code>.
     * @param code
     *      - Error code of the exception
     * @param message
     *      - Message of the exception
     * @param t
     *      - Throwable exception
     */
    public EObjectCoreException(int code, String message, Throwable t) {
    	super(message, t);
        errorCode = code;
    }
    
    /**
     * @return Error code of the exception
     */
    public int getErrorCode() {
		return errorCode;
	}
    
}
