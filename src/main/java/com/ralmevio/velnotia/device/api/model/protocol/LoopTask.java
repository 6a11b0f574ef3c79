/*
 * A loop step that is both a task and a protocol body: it inherits the wrapped "tasks" list from
 * AbstractProtocol and adds a loop count, so a Protocol can hold it among its other tasks.
 */
package com.ralmevio.velnotia.device.api.model.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "loopTask")
public class LoopTask extends AbstractProtocol implements ProtocolTask {
    
    /**
     * Stored as given with no range check; a missing element leaves 0.
     */
    @XmlElement(name = "nbLoop")
    private int nbLoop;
    
    public LoopTask() {
        super();
    }

    /**
     * @return the nbLoop
     */
    public int getNbLoop() {
        return this.nbLoop;
    }

    /**
     * @param nbLoop the nbLoop to set
     */
    public void setNbLoop(final int nbLoop) {
        this.nbLoop = nbLoop;
    }

    /* (non-Javadoc)
     * @see com.ralmevio.velnotia.device.api.model.protocol.ProtocolTask#getTaskType()
     */
    @Override
    public TaskType getTaskType() {
        return TaskType.LOOP;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Includes the inherited "tasks=[...]" text, so nested tasks print through their own
        // toString.
        return "LoopTask [nbLoop=" + this.nbLoop + ", " + super.toString() + "]";
    }

}
