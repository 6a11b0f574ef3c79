package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.DeviceCollection;
import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.PlatformLogs;
import com.ralmevio.eobject.core.model.SIM;
import com.ralmevio.eobject.core.pagination.PaginatedManager;
import com.ralmevio.eobject.core.pagination.PaginatedObjectSummary;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.util.Collection;

/**
 * Gateway lifecycle and lookup. Deletion is logical, through logicalDeletion, so deleted gateways
 * are not removed by this interface.
 */
public interface GatewayService {

	/**
	 * Checks if every gateway are alive. This operation retrieves all gateways,
	 * with their heartbeat frequency and last contact date. Based on these inputs,
	 * this ope changes their status to keep it between alive or inactive. The
	 * timeout of a gateway is twice the frequency of the heartbeat sent to this
	 * gateway. when gateway didn't contact eobject since the value of timeout, this
	 * gateway is considered as inactif until her next contact.
	 * 
	 * @return boolean which represents the status of gateways checking
	 */
	boolean checkHeartbeat();

	/**
	 * Creates a gateway with his logicalName.
	 * 
	 * @param gateway the represents the gateway to create
	 */
	Gateway create(Gateway gateway);

	/**
	 * Export Gateway as an XML description.
	 * 
	 * @param id the id of the gateway we want to exort
	 */
	String exportToXML(String id);

	/**
	 * Get the gateway variables based on the gateway ID received from call
	 * 
	 * @param id the id of the gateway we want get
	 */
	Gateway get(String id);

	/**
	 * returns the list of gateway's collections.
	 * 
	 * @param serialId : the unique ID of the gateway
	 */
	Collection<DeviceCollection> getCollections(String serialId);

	/**
	 * Gets the gateway's last log.
	 * 
	 * @param id : the gateway's ID
	 * @return the last log for this gateway else null
	 */
	PlatformLogs getLog(String id);

	/**
	 * Gets the gateway's SIMs.
	 * 
	 * @param id : the gateway's ID
	 * @return the list of SIMs
	 */
	Collection<SIM> getSims(String id);

	/** 
	 * Gets a list of created gateways. In case of pagination, returns __startindex
	 * __ number of firsts gateways
	 * 
	 * @return the list of gateways .
	 */
	Collection<Gateway> list(boolean isPaginate, int startIndex, int nbElts);

	/**
	 *
	 * Logical deletion a gateway with his serial id. @param serialId the id of the
	 * gateway we want to delete . @return boolean which represents the status
	 * gateway deletion
	 */
	boolean logicalDeletion(String serialId);

	/**
	 * Paged gateway search. Count is the total before pagination, and entityList holds one page.
	 */
	PaginatedObjectSummary<IPaginatedEntity> search(PaginatedManager paginatedManager);

	/**
	 * Paged search over gateway platform logs. Count is the total before pagination.
	 */
	PaginatedObjectSummary<IPaginatedEntity> searchLogs(PaginatedManager paginatedManager);
}
