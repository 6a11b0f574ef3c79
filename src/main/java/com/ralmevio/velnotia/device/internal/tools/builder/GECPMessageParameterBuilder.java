package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.internal.gecp.DataParameter;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;
import com.ralmevio.velnotia.device.internal.gecp.StringParameter;

/**
 * Utility class to create GECP message parameters from object.
 */
public class GECPMessageParameterBuilder
{

    /**
     * A parameter already built is kept; byte arrays go as binary data; anything else is sent as its
     * toString text, so a null object throws NullPointerException.
     */
    public static MessageParameter fromObject( Object obj )
    {
        if ( obj instanceof MessageParameter )
        {
            return (MessageParameter) obj;
        }
        if ( obj instanceof byte[] )
        {
            return new DataParameter( (byte[]) obj );
        }
        return new StringParameter( obj.toString() );
    }

}
