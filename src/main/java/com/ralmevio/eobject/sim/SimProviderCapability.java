/*
 * Names the operations a provider may support, matching the status, activate and suspend calls of
 * SimProvider.
 */
package com.ralmevio.eobject.sim;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public enum SimProviderCapability implements Serializable
{
    STATUS,
    ACTIVATE,
    SUSPEND;
}
