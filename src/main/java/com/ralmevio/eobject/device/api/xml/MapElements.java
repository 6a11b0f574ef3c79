/*
 * Carries XML attributes that match no declared field, so JAXB keeps them when reading or writing
 * the element.
 */
package com.ralmevio.eobject.device.api.xml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
public class MapElements {

   /**
    * Starts as an empty map, so getData returns null only after setData(null).
    */
   @XmlAnyAttribute
   private Map<QName, Object> data = new HashMap<QName, Object>(); 

   public Map<QName, Object> getData() {
        return data;
    }

    public void setData(Map<QName, Object> data) {
        this.data = data;
    }

}
