/*
 * Maps a software update description to and from XML through JAXB: a SoftwareUpdate root element
 * with build-date and target-agent attributes, from-version and to-version elements, and wrapped
 * lists of properties and tasks. The class also holds shared constants that name the download
 * directory, the XML files for the request, update, rollback and remaining update, a rollback
 * marker file, the update work-space path and the MD5 file. JAXB binds the fields directly because
 * the package sets field access.
 */
package com.ralmevio.eobject.backend.core.update;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SoftwareUpdate")
public class SoftwareUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DOWNLOAD_DIRECTORY = "download";
    public static final String REQUEST_UPDATE_FILE_NAME = "request.xml";
    public static final String UPDATE_DESCRIPTION_FILE_NAME = "update.xml";
    public static final String ROLLBACK_UPDATE_DESCRIPTION_FILE_NAME = "rollbackUpdate.xml";
    public static final String REMAINING_UPDATE_DESCRIPTION_FILE_NAME = "remainingUpdate.xml";
    public static final String ROLLBACK_STARTED_FILE_NAME = "rollback-started";
    public static final String UPDATE_STORAGE_DIRECTORY_PATH = "/opt/e-object-agent/updateWorkSpace";
    public static final String UPDATE_MD5_FILE_NAME = "update.md5";
    /**
     * Matches a whole placeholder such as ${install.dir}; digits are outside the character class,
     * so ${v2} does not match.
     */
    public static final Pattern PROPERTIES_PATTERN = Pattern.compile("\\$\\{[a-zA-Z-._]+\\}");

    /**
     * Each property is written inside a <properties> wrapper, and its element name comes from
     * Property's own root element through XmlElementRef; the list starts empty, so a new instance
     * never returns null until the setter replaces it.
     */
    @XmlElementRef(type = Property.class)
    @XmlElementWrapper(name = "properties")
    private List<Property> properties = new ArrayList<Property>();

    /**
     * Tasks are written inside a <tasks> wrapper and keep their list order through marshalling and
     * unmarshalling.
     */
    @XmlElementRef(type = Task.class)
    @XmlElementWrapper(name = "tasks")
    private List<Task> tasks = new ArrayList<Task>();

    /**
     * JAXB writes the Date as xsd:dateTime text in this attribute.
     */
    @XmlAttribute(name = "build-date")
    private Date buildDate;

    @XmlAttribute(name = "target-agent")
    private String targetAgent;

    @XmlElement(name = "from-version")
    private Version fromVersion;

    @XmlElement(name = "to-version")
    private Version toVersion;

    public Date getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(Date buildDate) {
        this.buildDate = buildDate;
    }

    public String getTargetAgent() {
        return targetAgent;
    }

    public void setTargetAgent(String targetAgent) {
        this.targetAgent = targetAgent;
    }

    public Version getFromVersion() {
        return fromVersion;
    }

    public void setFromVersion(Version fromVersion) {
        this.fromVersion = fromVersion;
    }

    public Version getToVersion() {
        return toVersion;
    }

    public void setToVersion(Version toVersion) {
        this.toVersion = toVersion;
    }

    /**
     * Returns the live list, so anything a caller adds to it changes this update directly.
     */
    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public String toString() {
        return "SoftwareUpdate [buildDate=" + buildDate + ", targetAgent=" + targetAgent + ", fromVersion=" + fromVersion + ", toVersion=" + toVersion + ", properties=" + properties + ", tasks=" + tasks + "]";
    }
}
