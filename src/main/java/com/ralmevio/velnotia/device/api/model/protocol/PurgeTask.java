/*
 * A protocol step for a purge, bound to the "purgeTask" element and holding only an auto flag and
 * a text; getTaskType reports PURGE so it can be told apart in a task list.
 */
package com.ralmevio.velnotia.device.api.model.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "purgeTask")
public class PurgeTask implements ProtocolTask {
    
    /**
     * Primitive, so false when the element is absent or the setter is never called.
     */
    @XmlElement(name = "auto")
    private boolean auto;
    /**
     * Null until set or read from XML; stored without checks.
     */
    @XmlElement(name = "text")
    private String text;

    
    /**
     * Needed by JAXB to create the object before it fills the fields directly.
     */
    public PurgeTask() {
        // XmlElement
    }


    /**
     * @return the auto
     */
    public boolean isAuto() {
        return this.auto;
    }


    /**
     * @param auto the auto to set
     */
    public void setAuto(final boolean auto) {
        this.auto = auto;
    }


    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }


    /**
     * @param text the text to set
     */
    public void setText(final String text) {
        this.text = text;
    }
    
    
    /* (non-Javadoc)
     * @see com.ralmevio.velnotia.device.api.model.protocol.ProtocolTask#getTaskType()
     */
    @Override
    public TaskType getTaskType() {
        return TaskType.PURGE;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A null text prints as the word null.
        return "PurgeTask [auto=" + this.auto + ", text=" + this.text + "]";
    }

}
