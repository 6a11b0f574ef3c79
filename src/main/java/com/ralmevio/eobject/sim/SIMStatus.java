/*
 * Lists the states a SIM provider can report, each a constant that JAXB can bind as a root
 * element.
 */
package com.ralmevio.eobject.sim;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public enum SIMStatus implements Serializable
{
    PRE_ACTIVATED,
    ACTIVATED_FOR_TEST, 
    ACTIVATED,
    SLEEPING,
    SUSPENDED,
    CANCELED;    
}
