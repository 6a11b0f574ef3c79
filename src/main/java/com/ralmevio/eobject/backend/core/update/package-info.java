/**
 * Makes JAXB bind fields rather than getters for every class in this package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.ralmevio.eobject.backend.core.update;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
