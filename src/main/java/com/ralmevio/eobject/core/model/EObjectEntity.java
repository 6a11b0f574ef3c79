package com.ralmevio.eobject.core.model;

/**
 * Business object.
 * 
 */
public interface EObjectEntity {

	/**
	 * Get id of business object.
	 * 
	 * @return id
	 */
	String getId();

}
