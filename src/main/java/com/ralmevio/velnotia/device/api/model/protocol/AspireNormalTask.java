package com.ralmevio.velnotia.device.api.model.protocol;

import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The field element names below must match the XML exactly; renaming a Java field does not change
 * the XML because each name is given explicitly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "aspireNormalTask")
public class AspireNormalTask implements ProtocolTask {
    
    /**
     * Left null when the element is absent from the XML.
     */
    @XmlElement(name = "aspirateSpeed")
    private AspirateSpeed aspirateSpeed;
    @XmlElement(name = "auto")
    private boolean auto;
    @XmlElement(name = "text")
    private String text;
    /**
     * A missing element unmarshals as 0.0, which cannot be told apart from an explicit zero.
     */
    @XmlElement(name = "volume")
    private double volume;

    /**
     * JAXB needs a no-argument constructor to build instances while unmarshalling.
     */
    public AspireNormalTask() {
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
        // The value is fixed per class, so callers can switch on it instead of using instanceof.
        return TaskType.ASPIRE_NORMAL;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "AspireNormalTask [auto=" + this.auto + ", volume=" + this.volume + ", aspirateSpeed="
                + this.aspirateSpeed + ", text=" + this.text + "]";
    }

}
