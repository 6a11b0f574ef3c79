/*
 * Kinds of protocol step, one of which each task returns from getTaskType.
 */
package com.ralmevio.velnotia.device.api.model.protocol;

/**
 * Enum containing all task types.
 */
public enum TaskType {
    ASPIRE_NORMAL,
    ASPIRE,
    BEEPER,
    DISPENSE_ALL,
    DISPENSE,
    MIX,
    PURGE,
    REPETITIVE,
    REVERSE,
    WAIT_FOR_USER_ACTION,
    WAIT,
    LOOP
}
