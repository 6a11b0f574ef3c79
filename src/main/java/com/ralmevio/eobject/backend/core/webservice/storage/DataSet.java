/*
 * JAXB root for a dataSet element; each data child becomes one Data in the list, which JAXB reads
 * and writes through the field.
 */
package com.ralmevio.eobject.backend.core.webservice.storage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Values posted to the web service: {@code <dataSet><data name="..." value="..."/></dataSet>}.
 */
@XmlRootElement(name = "dataSet")
@XmlAccessorType(XmlAccessType.FIELD)
public class DataSet {

	/**
	 * The list starts empty, so while no data child is read it stays an empty list rather than
	 * null.
	 */
	@XmlElement(name = "data")
	private List<Data> datas = new ArrayList<Data>();

	public List<Data> getDatas() {
		return datas;
	}
}
