/*
 * The root "protocol" element: run settings (name, position, timestamp and the optimization and
 * pressuringAuto flags) plus the ordered task list inherited from AbstractProtocol. Tasks are
 * appended in call order through the inherited add methods, and LoopTask gets its own adder here,
 * addLoopTask, which AbstractProtocol does not offer.
 */
package com.ralmevio.velnotia.device.api.model.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "protocol")
public class Protocol extends AbstractProtocol {
    
    @XmlElement(name = "name")
    private String name;
    /**
     * This and the three fields below are primitives, so a missing element leaves false or 0
     * rather than null.
     */
    @XmlElement(name = "optimization")
    private boolean optimization;
    @XmlElement(name = "position")
    private int position;
    @XmlElement(name = "pressuringAuto")
    private boolean pressuringAuto;
    @XmlElement(name = "timestamp")
    private long timestamp;

    public Protocol() {
        // Starts the inherited task list as an empty ArrayList, so tasks can be added straight
        // away.
        super();
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the optimization
     */
    public boolean isOptimization() {
        return this.optimization;
    }

    /**
     * @param optimization the optimization to set
     */
    public void setOptimization(final boolean optimization) {
        this.optimization = optimization;
    }

    /**
     * @return the pressuringAuto
     */
    public boolean isPressuringAuto() {
        return this.pressuringAuto;
    }

    /**
     * @param pressuringAuto the pressuringAuto to set
     */
    public void setPressuringAuto(final boolean pressuringAuto) {
        this.pressuringAuto = pressuringAuto;
    }
    
    public void addLoopTask(final LoopTask loopTask) {
        // Goes through the protected addTask, since AbstractProtocol exposes no public loop adder;
        // the loop lands after any tasks already added.
        this.addTask(loopTask);
    }
    
    /* (non-Javadoc)
     * @see com.ralmevio.velnotia.device.api.model.protocol.AbstractProtocol#toString()
     */
    @Override
    public String toString() {
        // Lists the fields in an order that differs from their declaration, then appends the
        // inherited "tasks=[...]" text.
        return "Protocol [name=" + this.name + ", position=" + this.position + ", timestamp=" + this.timestamp
                + ", optimization=" + this.optimization + ", pressuringAuto=" + this.pressuringAuto + ", "
                + super.toString() + "]";
    }
    
}
