/*
 * Holds plain settings for a communication channel: a message level, a persistence flag and a
 * count of messages to keep.
 */
package com.ralmevio.eobject.backend.core.tools;

import com.ralmevio.eobject.device.api.MessageLevel;

public class CommunicationConfig {

    private MessageLevel level;

    private boolean persistent;

    /**
     * Defaults to 100 when never set, while level starts as null and persistent as false.
     */
    private int numberKept = 100;

    public MessageLevel getLevel() {
        return level;
    }

    public void setLevel(MessageLevel level) {
        this.level = level;
    }

    public int getNumberKept() {
        return numberKept;
    }

    public void setNumberKept(int numberKept) {
        this.numberKept = numberKept;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("[level=").append(level).append(", numberKept=").append(numberKept).append(", persistent=").append(persistent).append("]").toString();
    }
}
