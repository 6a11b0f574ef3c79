package com.ralmevio.eobject.backend.core.exception;

/**
 * Exception signifiant une exception survenue lors d'une souscription.
 */
public final class SubscriptionException extends Exception
{
    /**
     * @param msg message de l'exception
     */
    public SubscriptionException( final String msg )
    {
        super( msg );
    }
}
