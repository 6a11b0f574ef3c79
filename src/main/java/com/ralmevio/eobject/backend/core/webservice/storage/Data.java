package com.ralmevio.eobject.backend.core.webservice.storage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One value posted to the web service: {@code <data name="..." value="..."/>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Data {

	/**
	 * With field access, JAXB fills both attributes without setters.
	 */
	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
