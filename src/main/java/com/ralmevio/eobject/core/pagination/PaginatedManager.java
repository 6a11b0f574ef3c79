package com.ralmevio.eobject.core.pagination;

import com.ralmevio.eobject.core.filter.Filter;

import java.io.Serializable;

/**
 * Call to main eObjects sending this object to configure the results pagination
 * 
 *
 */
public class PaginatedManager implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults give the first page of 20 items with pagination on. sortColumn, sortDirection and
	 * filter start as null, so consumers must handle an unsorted, unfiltered request.
	 */
	private boolean paginate = true;
	/**
	 * Echo value stored and returned as given. toString leaves it out.
	 */
	private int sEcho = 0;
	private int startIndex = 0;
	/**
	 * Only meaningful while paginate is true. For example, startIndex 40 with nbElts 20 asks for
	 * items 40 to 59.
	 */
	private int nbElts = 20;
	private PaginationParameters sortColumn;
	private SortDirection sortDirection;
	private Filter filter = null;

	public PaginatedManager() {
		super();
	}

	/**
	 * @return {@value #sEcho} value.
	 */
	public int getEcho() {
		return sEcho;
	}

	/**
	 * @return the filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * @return {@value #nbElts} value.
	 */
	public int getNbElts() {
		return nbElts;
	}

	/**
	 * @return {@value #sortColumn} value.
	 */
	public PaginationParameters getSortColumn() {
		return sortColumn;
	}

	/**
	 * @return {@value #sortDirection} value.
	 */
	public SortDirection getSortDirection() {
		return sortDirection;
	}

	/**
	 * @return {@value #startIndex} value.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * @return if {@value #paginate} is true.
	 */
	public boolean isPaginate() {
		return paginate;
	}

	/**
	 * Stores the echo value unchanged. Nothing here checks or transforms it.
	 */
	public void setEcho(int sEcho) {
		this.sEcho = sEcho;
	}

	/**
	 * @param filter
	 *            the filter to set
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * Set {@value #nbElts} : the maximum number of items to request. If you want
	 * all items to be requested, set paginate parameter to 'false'.
	 * 
	 * @param nbElts
	 *            the nbElts to set
	 */
	public void setNbElts(int nbElts) {
		// No bounds check is made, so zero or negative values reach the caller's query unchanged.
		this.nbElts = nbElts;
	}

	/**
	 * Set if a pagination is being used or not.
	 * 
	 * @param paginate
	 *            the paginate to set
	 */
	public void setPaginate(boolean paginate) {
		this.paginate = paginate;
	}

	/**
	 * Set {@value #sortColumn} : Specify the column used to sort results.
	 * 
	 * @param sortColumn
	 *            the sortColumn to set
	 */
	public void setSortColumn(PaginationParameters sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * Set {@value #sortDirection} : Specify if results are sorted in ascending
	 * or descending order.
	 * 
	 * @param sortDirection
	 *            the sortDirection to set
	 */
	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}

	/**
	 * Set {@value #startIndex} : the index of first object to be
	 * requested.
	 * 
	 * @param startIndex
	 *            the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		// No bounds check is made. The index is zero-based by the default of 0.
		this.startIndex = startIndex;
	}

	@Override
	public String toString() {
		// Includes the filter via its own toString and omits sEcho.
		return "paginate: " + paginate + ", startIndex: " + startIndex
				+ ", nbElts: " + nbElts + ", sortColumn: " + sortColumn
				+ ", sortDirection: " + sortDirection + ", filter: " + filter;
	}
}
