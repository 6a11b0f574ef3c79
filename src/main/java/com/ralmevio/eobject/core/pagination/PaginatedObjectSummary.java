/*
 * Carries one page of IPaginatedEntity results plus a separate total count, so callers can show a
 * page and still know how many elements exist overall.
 */
package com.ralmevio.eobject.core.pagination;

import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List of entities to be returned with the count of all elements (without
 * pagination)
 * 
 */
public class PaginatedObjectSummary<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set apart from entityList and not derived from it; a page of 20 entities may carry a count
	 * of 500.
	 */
	private int count;
	/**
	 * Starts empty, so an unfilled summary returns a non-null list; setEntityList replaces it with
	 * whatever reference is passed, null included.
	 */
	private List<IPaginatedEntity> entityList = new ArrayList<IPaginatedEntity>();

	public int getCount() {
		return count;
	}

	public List<IPaginatedEntity> getEntityList() {
		return entityList;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEntityList(List<IPaginatedEntity> entityList) {
		this.entityList = entityList;
	}
}
