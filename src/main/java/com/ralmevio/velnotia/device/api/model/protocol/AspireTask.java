package com.ralmevio.velnotia.device.api.model.protocol;

import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Same fields as AspireNormalTask, but a separate root element and task type, so the two stay
 * distinct in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "aspireTask")
public class AspireTask implements ProtocolTask {

    @XmlElement(name = "aspirateSpeed")
    private AspirateSpeed aspirateSpeed;
    /**
     * A primitive, so an absent element reads as false.
     */
    @XmlElement(name = "auto")
    private boolean auto;
    @XmlElement(name = "text")
    private String text;
    @XmlElement(name = "volume")
    private double volume;

    /**
     * JAXB needs a no-argument constructor to build instances while unmarshalling.
     */
    public AspireTask() {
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
        // This must differ from ASPIRE_NORMAL even though the fields are identical.
        return TaskType.ASPIRE;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "AspireTask [auto=" + this.auto + ", volume=" + this.volume + ", aspirateSpeed=" + this.aspirateSpeed
                + ", text=" + this.text + "]";
    }
    
}
