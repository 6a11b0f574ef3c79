/*
 * A protocol step holding one beeper status, bound by JAXB to a "beeperTask" element with a single
 * "status" child; getTaskType reports BEEPER so code walking a task list can tell this step apart
 * from the others.
 */
package com.ralmevio.velnotia.device.api.model.protocol;

import com.ralmevio.velnotia.device.api.model.pipetman.BeepStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "beeperTask")
public class BeeperTask implements ProtocolTask {
    
    /**
     * Null until set or read from XML; no default status is chosen here, so an element without
     * "status" leaves it null.
     */
    @XmlElement(name = "status")
    private BeepStatus status;
    
    public BeeperTask() {
        // XmlElement
    }

    /**
     * @return the status
     */
    public BeepStatus getStatus() {
        return this.status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(final BeepStatus status) {
        this.status = status;
    }

    /* (non-Javadoc)
     * @see com.ralmevio.velnotia.device.api.model.protocol.ProtocolTask#getTaskType()
     */
    @Override
    public TaskType getTaskType() {
        return TaskType.BEEPER;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "BeeperTask [status=" + this.status + "]";
    }

}
