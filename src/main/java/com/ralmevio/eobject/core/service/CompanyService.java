package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.Company;
import com.ralmevio.eobject.core.pagination.PaginatedManager;
import com.ralmevio.eobject.core.pagination.PaginatedObjectSummary;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.util.Collection;

/**
 * The operations that can be applied on a company.
 * 
 *
 */
public interface CompanyService {
	/**
	 * Creates a company
	 * 
	 * @param company
	 *            the company to create
	 * @return the created company
	 */
	Company create(Company company);

	/**
	 * Deletes a company by unique name.
	 * 
	 * @param uniqueName
	 *            the unique name of the company to delete
	 */
	void delete(String uniqueName);

	/**
	 * Gets a company by unique name.
	 * 
	 * @param uniqueName
	 *            the unique name of the company to retrieve
	 * @return the found company else null
	 */
	Company get(String uniqueName);

	/**
	 * Gets the list of the companies
	 * 
	 * @param isPaginate
	 *            if pagination is active
	 * @param startIndex
	 *            the start index
	 * @param nbElts
	 *            the numbers of elements to retrieve
	 * @return the list of the companies
	 */
	Collection<Company> list(boolean isPaginate, int startIndex, int nbElts);

	/**
	 * Paged and filtered search. Summary count is the total before pagination, and entityList
	 * holds the requested page only.
	 */
	PaginatedObjectSummary<IPaginatedEntity> search(
			PaginatedManager paginatedManager);

	/**
	 * Updates a company.
	 * 
	 * @param company
	 *            the company to update
	 */
	public Company update(Company company);
}
