package com.ralmevio.velnotia.device.api.model.protocol;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Fields are bound directly, so JAXB reads and writes the private tasks list without calling any
 * setter; there is no setTasks.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractProtocol {
    
    @XmlElementRefs({
    	@XmlElementRef(type = AspireNormalTask.class),
    	@XmlElementRef(type = AspireTask.class),
    	@XmlElementRef(type = BeeperTask.class),
    	@XmlElementRef(type = DispenseAllTask.class),
    	@XmlElementRef(type = DispenseTask.class),
    	@XmlElementRef(type = MixTask.class),
    	@XmlElementRef(type = PurgeTask.class),
    	@XmlElementRef(type = RepetitiveTask.class),
    	@XmlElementRef(type = ReverseTask.class),
    	@XmlElementRef(type = WaitForUserActionTask.class),
    	@XmlElementRef(type = WaitTask.class),
    	@XmlElementRef(type = LoopTask.class),
    })
    @XmlElementWrapper(name = "tasks")
    private List<ProtocolTask> tasks;
    
    /**
     * The list starts empty rather than null, so the add methods and getTasks never see null, and
     * an empty protocol still has a list to write.
     */
    public AbstractProtocol() {
        this.tasks = new ArrayList<>();
    }
    
    /**
     * Add a reverse task into the tasks list.
     * @param reverseTask The reverse task to add.
     */
    public void addReverseTask(final ReverseTask reverseTask) {
        // Tasks run in insertion order; each add method appends and none checks for null or
        // duplicates.
        this.tasks.add(reverseTask);
    }
    
    /**
     * Add a repetitive task into the tasks list.
     * @param repetitiveTask The repetitive task to add.
     */
    public void addRepetitiveTask(final RepetitiveTask repetitiveTask) {
        this.tasks.add(repetitiveTask);
    }
    
    /**
     * Add an aspire task into the tasks list.
     * @param aspireTask The aspire task to add.
     */
    public void addAspireTask(final AspireTask aspireTask) {
        this.tasks.add(aspireTask);
    }
    
    /**
     * Add an aspire normal task into the tasks list.
     * @param aspireNormalTask The aspire normal task to add.
     */
    public void addAspireNormalTask(final AspireNormalTask aspireNormalTask) {
        this.tasks.add(aspireNormalTask);
    }
    
    /**
     * Add a beeper task into the tasks list.
     * @param beeperTask The beeper task to add.
     */
    public void addBeeperTask(final BeeperTask beeperTask) {
        this.tasks.add(beeperTask);
    }
    
    /**
     * Add a dispense all task into the tasks list.
     * @param dispenseAllTask The dispense all task to add.
     */
    public void addDispenseAllTask(final DispenseAllTask dispenseAllTask) {
        this.tasks.add(dispenseAllTask);
    }
    
    /**
     * Add a dispense task into the tasks list.
     * @param dispenseTask The dispense task to add.
     */
    public void addDispenseTask(final DispenseTask dispenseTask) {
        this.tasks.add(dispenseTask);
    }
    
    /**
     * Add a mix task into the tasks list.
     * @param mixTask The mix task to add.
     */
    public void addMixTask(final MixTask mixTask) {
        this.tasks.add(mixTask);
    }
    
    /**
     * Add a purge task into the tasks list.
     * @param purgeTask The purge task to add.
     */
    public void addPurgeTask(final PurgeTask purgeTask) {
        this.tasks.add(purgeTask);
    }
    
    /**
     * Add a wait task into the tasks list.
     * @param waitTask The wait task to add.
     */
    public void addWaitTask(final WaitTask waitTask) {
        this.tasks.add(waitTask);
    }
    
    /**
     * Add a wait for user action task into the tasks list.
     * @param waitForUserActionTask The wait for user action task to add.
     */
    public void addWaitForUserActionTask(final WaitForUserActionTask waitForUserActionTask) {
        this.tasks.add(waitForUserActionTask);
    }

    /**
     * @return the tasks
     */
    public List<ProtocolTask> getTasks() {
        // The live list is returned, not a copy, so callers that change it change this protocol.
        return this.tasks;
    }
    
    /**
     * Add a task into the tasks list.
     * @param task task to add.
     */
    protected void addTask(final ProtocolTask task) {
        // Protected so subclasses can add types that have no public add method here, such as loop
        // tasks.
        this.tasks.add(task);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Subclasses append this to their own output, so it carries no class name or brackets.
        return "tasks=" + this.tasks;
    }

}
