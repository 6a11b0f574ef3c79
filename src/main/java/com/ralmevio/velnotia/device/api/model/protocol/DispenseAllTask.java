/*
 * A protocol step bound to the "dispenseAllTask" element, holding an auto flag, a dispense speed
 * and a text; unlike DispenseTask it has no volume field, so no amount is stored for this step.
 * getTaskType reports DISPENSE_ALL.
 */
package com.ralmevio.velnotia.device.api.model.protocol;

import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "dispenseAllTask")
public class DispenseAllTask implements ProtocolTask {
    
    /**
     * Primitive, so it reads false when the "auto" element is absent or the setter is never
     * called.
     */
    @XmlElement(name = "auto")
    private boolean auto;
    /**
     * Null until set or unmarshalled; no default speed is applied here.
     */
    @XmlElement(name = "dispenseSpeed")
    private DispenseSpeed dispenseSpeed;
    @XmlElement(name = "text")
    private String text;
    
    /**
     * The no-argument constructor lets JAXB create the object before filling its fields directly,
     * since access is by field.
     */
    public DispenseAllTask() {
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
        return TaskType.DISPENSE_ALL;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A null speed or text prints as the word null.
        return "DispenseAllTask [auto=" + this.auto + ", dispenseSpeed=" + this.dispenseSpeed + ", text=" + this.text
                + "]";
    }

}
