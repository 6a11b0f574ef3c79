/*
 * Checked exception for failed SIM provider calls; each constructor passes its message and cause,
 * where given, straight to Exception.
 */
package com.ralmevio.eobject.sim.exception;

import java.io.Serializable;

public class SimProviderException extends Exception implements Serializable
{

    /**
     * Fixed so serialized instances match the class as it stands.
     */
    private static final long serialVersionUID = 1L;

    public SimProviderException()
    {
    }

    public SimProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SimProviderException(String message)
    {
        super(message);
    }

    public SimProviderException(Throwable cause)
    {
        super(cause);
    }
    
    
}
