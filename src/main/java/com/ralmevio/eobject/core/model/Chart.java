/*
 * A serializable chart that holds the set of companies it is shared with.
 */
package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Chart shared by companies.
 */
public class Chart implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a HashSet, so a company added twice appears only once, as decided by Company's
	 * equals and hashCode.
	 */
	private Set<Company> companies = new HashSet<Company>();

	public Set<Company> getCompanies() {
		return companies;
	}
}
