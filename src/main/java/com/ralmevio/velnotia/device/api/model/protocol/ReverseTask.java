package com.ralmevio.velnotia.device.api.model.protocol;

import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Has the same fields as RepetitiveTask except nbOfAliquot, under its own root element name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "reverseTask")
public class ReverseTask implements ProtocolTask {
    
    @XmlElement(name = "aspirateSpeed")
    private AspirateSpeed aspirateSpeed;
    @XmlElement(name = "auto")
    private boolean auto;
    @XmlElement(name = "dispenseSpeed")
    private DispenseSpeed dispenseSpeed;
    @XmlElement(name = "text")
    private String text;
    /**
     * A missing element unmarshals as 0.0.
     */
    @XmlElement(name = "volume")
    private double volume;

    /**
     * JAXB needs a no-argument constructor to build instances while unmarshalling.
     */
    public ReverseTask() {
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
     * @return the volume
     */
    public double getVolume() {
        return this.volume;
    }

    /**
     * @param volume the volume to set
     */
    public void setVolume(final double volume) {
        this.volume = volume;
    }

    /**
     * @return the aspirateSpeed
     */
    public AspirateSpeed getAspirateSpeed() {
        return this.aspirateSpeed;
    }

    /**
     * @param aspirateSpeed the aspirateSpeed to set
     */
    public void setAspirateSpeed(final AspirateSpeed aspirateSpeed) {
        this.aspirateSpeed = aspirateSpeed;
    }

    /**
     * @return the dispenseSpeed
     */
    public DispenseSpeed getDispenseSpeed() {
        return this.dispenseSpeed;
    }

    /**
     * @param dispenseSpeed the dispenseSpeed to set
     */
    public void setDispenseSpeed(final DispenseSpeed dispenseSpeed) {
        this.dispenseSpeed = dispenseSpeed;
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
        return TaskType.REVERSE;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ReverseTask [auto=" + this.auto + ", volume=" + this.volume + ", aspirateSpeed=" + this.aspirateSpeed
                + ", dispenseSpeed=" + this.dispenseSpeed + ", text=" + this.text + "]";
    }
    
}
