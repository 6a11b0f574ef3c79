/*
 * Describes one named step of an update, bound to a <task> element with name and rollback
 * attributes and a <parameters> wrapper of Parameter elements.
 */
package com.ralmevio.eobject.backend.core.update;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "task")
public class Task implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute(name = "name")
    private String name;

    /**
     * Held in a HashSet, so parameters that are equal under Parameter's equals collapse to one,
     * and their document order is not kept.
     */
    @XmlElementRef(type = Parameter.class)
    @XmlElementWrapper(name = "parameters")
    private Set<Parameter> parameters = new HashSet<Parameter>();

    /**
     * Stays false when the attribute is absent from the XML.
     */
    @XmlAttribute(name = "rollback")
    private boolean rollback = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(Set<Parameter> parameters) {
        this.parameters = parameters;
    }

    public boolean isRollback() {
        return rollback;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    @Override
    public String toString() {
        return "Task [name=" + name + ", parameters=" + parameters + ", rollback=" + rollback + "]";
    }

}
