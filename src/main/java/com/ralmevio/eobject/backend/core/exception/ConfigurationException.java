package com.ralmevio.eobject.backend.core.exception;

/**
 * Exception signifiant une erreur de configuration.
 */
public final class ConfigurationException extends Exception
{
    /**
     * @param msg message de l'exception
     */
    public ConfigurationException( final String msg )
    {
        super( msg );
    }
}
