package com.ralmevio.velnotia.device.api.model.protocol;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Waits until the user presses the button, showing a text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "waitForUserActionTask")
public class WaitForUserActionTask implements ProtocolTask {

    /**
     * The text is a <text> child element, not an attribute. With field access, JAXB sets it
     * without the setter.
     */
    @XmlElement(name = "text")
    private String text;

    /**
     * JAXB needs a no-argument constructor to build instances while unmarshalling.
     */
    public WaitForUserActionTask() {
        // XmlElement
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

    @Override
    public TaskType getTaskType() {
        // This class always returns WAIT_FOR_USER_ACTION, whatever the text.
        return TaskType.WAIT_FOR_USER_ACTION;
    }

    @Override
    public String toString() {
        return "WaitForUserActionTask [text=" + this.text + "]";
    }

}
