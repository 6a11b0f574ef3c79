package com.ralmevio.eobject.backend.core.exception;

/**
 * Exception signifiant une exception survenue lors de la verification d'arguments.
 */
public final class CheckArgumentException extends Exception
{
    /**
     * @param msg message de l'exception
     */
    public CheckArgumentException( final String msg )
    {
        super( msg );
    }
}
