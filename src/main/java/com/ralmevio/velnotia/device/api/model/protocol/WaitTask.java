package com.ralmevio.velnotia.device.api.model.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Waits a duration in seconds, showing a text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "waitTask")
public class WaitTask implements ProtocolTask {

    /**
     * FIELD access makes JAXB bind the fields directly, so a missing "duration" element leaves 0.0
     * and a missing "text" leaves null.
     */
    @XmlElement(name = "duration")
    private double duration;
    @XmlElement(name = "text")
    private String text;

    /**
     * JAXB needs a no-argument constructor to build instances while unmarshalling.
     */
    public WaitTask() {
        // XmlElement
    }

    /**
     * @return the duration in seconds
     */
    public double getDuration() {
        return this.duration;
    }

    /**
     * @param duration the duration in seconds
     */
    public void setDuration(final double duration) {
        // The value is stored as given; nothing here rejects a negative or NaN duration.
        this.duration = duration;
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

    @Override
    public TaskType getTaskType() {
        // Always WAIT, whatever the duration or text.
        return TaskType.WAIT;
    }

    @Override
    public String toString() {
        return "WaitTask [duration=" + this.duration + ", text=" + this.text + "]";
    }

}
