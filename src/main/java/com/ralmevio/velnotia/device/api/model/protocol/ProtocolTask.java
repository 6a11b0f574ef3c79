package com.ralmevio.velnotia.device.api.model.protocol;

/**
 * getTaskType identifies each implementation, so every new task class needs its own TaskType
 * constant.
 */
public interface ProtocolTask {

    /**
     * Get the type of the task.
     * @return The type of the task.
     */
    public TaskType getTaskType();
    
}
