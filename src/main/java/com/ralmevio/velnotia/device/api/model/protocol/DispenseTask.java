package com.ralmevio.velnotia.device.api.model.protocol;

import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Like DispenseAllTask, but it also carries a volume.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "dispenseTask")
public class DispenseTask implements ProtocolTask {
    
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
    public DispenseTask() {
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
        return TaskType.DISPENSE;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "DispenseTask [auto=" + this.auto + ", volume=" + this.volume + ", dispenseSpeed=" + this.dispenseSpeed
                + ", text=" + this.text + "]";
    }
    
}
