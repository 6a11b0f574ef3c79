/*
 * A serializable type that declares no fields; JAXB maps it to a root element named property.
 */
package com.ralmevio.eobject.backend.core.update;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Property of a software update.
 */
@XmlRootElement(name = "property")
public class Property implements Serializable {

    private static final long serialVersionUID = 1L;
}
