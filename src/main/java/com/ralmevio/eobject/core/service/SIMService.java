package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.PlatformLogs;
import com.ralmevio.eobject.core.model.SIM;
import com.ralmevio.eobject.core.model.SIMOperator;
import com.ralmevio.eobject.core.pagination.PaginatedManager;
import com.ralmevio.eobject.core.pagination.PaginatedObjectSummary;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.util.Collection;

/**
 * eObject API operations defined. This service consists in a set of operations
 * to execute on SIM
 * 
 *
 */
public interface SIMService {

	/**
	 * Creates a new SIM
	 * 
	 * @param sim
	 *            the SIM to be created
	 * @return the created SIM
	 */
	SIM create(SIM sim);

	/**
	 * Gets a SIM by ID.
	 * 
	 * @param id
	 *            the ID of the SIM to retrieve
	 * @return the found SIM else null
	 */
	SIM get(String id);

	/**
	 * Gets the gateway associated with the SIM.
	 * 
	 * @param simId
	 *            : the sim unique ID
	 * @return the gateway
	 */
	Gateway getGateway(String simId);

	/**
	 * Gets an SIM's logs.
	 * 
	 * @param id
	 *            : the inventory id
	 * @return the SIM's log
	 */
	PlatformLogs getLog(String id);

	/**
	 * Returns the SIM operators known to the platform.
	 */
	Collection<SIMOperator> getOperators();

	/**
	 * 
	 * Gets a list of created SIMs. In case of pagination, returns
	 * __startindex __ number of firsts SIMs
	 * 
	 * @return the list of SIMs
	 */
	Collection<SIM> list(boolean isPaginate, int startIndex, int nbElts);

	/**
	 * Paged SIM search. Count is the total before pagination, and entityList holds one page.
	 */
	PaginatedObjectSummary<IPaginatedEntity> search(
			PaginatedManager paginatedManager);

	/**
	 * Paged search over SIM platform logs. Count is the total before pagination.
	 */
	PaginatedObjectSummary<IPaginatedEntity> searchLogs(
			PaginatedManager paginatedManager);

}
