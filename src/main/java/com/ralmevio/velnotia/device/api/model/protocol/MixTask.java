package com.ralmevio.velnotia.device.api.model.protocol;

import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Carries both an aspirate speed and a dispense speed along with a cycle count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "mixTask")
public class MixTask implements ProtocolTask {
    
    @XmlElement(name = "aspirateSpeed")
    private AspirateSpeed aspirateSpeed;
    @XmlElement(name = "auto")
    private boolean auto;
    @XmlElement(name = "dispenseSpeed")
    private DispenseSpeed dispenseSpeed;
    /**
     * A primitive int, so a missing element reads as 0; no range is enforced here.
     */
    @XmlElement(name = "nbCycles")
    private int nbCycles;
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
    public MixTask() {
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
     * @return the nbCycles
     */
    public int getNbCycles() {
        return this.nbCycles;
    }

    /**
     * @param nbCycles the nbCycles to set
     */
    public void setNbCycles(final int nbCycles) {
        this.nbCycles = nbCycles;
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
        return TaskType.MIX;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "MixTask [auto=" + this.auto + ", volume=" + this.volume + ", aspirateSpeed=" + this.aspirateSpeed
                + ", dispenseSpeed=" + this.dispenseSpeed + ", nbCycles=" + this.nbCycles + ", text=" + this.text + "]";
    }

}
