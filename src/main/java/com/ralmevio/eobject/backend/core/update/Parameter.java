/*
 * Holds one name/value pair of an update task. JAXB binds it from the attributes of a parameter
 * element, for example name="x" value="1", through its fields rather than its accessors. The class
 * is also Serializable.
 */
package com.ralmevio.eobject.backend.core.update;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Named parameter of an update task.
 */
@XmlRootElement(name = "parameter")
@XmlAccessorType(XmlAccessType.FIELD)
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both values are XML attributes, not child elements. Either one stays null when its attribute
     * is absent.
     */
    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "value")
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Parameter [name=" + name + ", value=" + value + "]";
    }
}
