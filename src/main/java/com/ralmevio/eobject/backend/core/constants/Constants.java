/*
 * Holds shared static constants: the UTF-8 charset name, both destination types set to topic, and
 * NO_PERIOD as -1.
 */
package com.ralmevio.eobject.backend.core.constants;

public abstract class Constants {
    
    public static final String CHARSET = "UTF-8";
    
    public static final String SENDER_DESTINATION_TYPE = "topic";
    
    public static final String RECEIVER_DESTINATION_TYPE = "topic";
    
    public static final int NO_PERIOD = -1;
    
}
