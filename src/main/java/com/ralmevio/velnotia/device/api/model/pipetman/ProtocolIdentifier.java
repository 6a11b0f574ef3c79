/*
 * Names a protocol stored in the pipette by its position, timestamp and name. Equality uses all
 * three, so the same name at another position or time counts as a different protocol.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

/**
 * Identifies a protocol stored in the pipette: its position, timestamp and name.
 */
public class ProtocolIdentifier {

    private int position;
    private long timestamp;
    private String name;

    public int getPosition() {
        return this.position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Names are compared with a null check, so two identifiers with null names are equal when
        // their position and timestamp match.
        ProtocolIdentifier other = (ProtocolIdentifier) obj;
        return position == other.position && timestamp == other.timestamp
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // The hash mixes the same three fields as equals, so it stays consistent with it. For
        // example, position 2, timestamp 0 and a null name give 31 * (62 + 0) + 0 = 1922.
        return 31 * (31 * position + Long.hashCode(timestamp)) + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        return "ProtocolIdentifier [position=" + this.position + ", timestamp=" + this.timestamp + ", name=" + this.name + "]";
    }

}
