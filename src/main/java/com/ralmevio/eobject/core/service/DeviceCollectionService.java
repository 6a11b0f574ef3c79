package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.filter.Filter;
import com.ralmevio.eobject.core.model.Action;
import com.ralmevio.eobject.core.model.DeviceCollection;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.eobject.core.pagination.PaginatedManager;
import com.ralmevio.eobject.core.pagination.PaginatedObjectSummary;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.util.Collection;

/**
 * The operations that can be applied on a collection.
 * 
 *
 */
public interface DeviceCollectionService {
	/**
	 * Associates a gateway and a collection.
	 * 
	 * @param collectionId
	 *            the collection's group id.
	 * @param gatewayId
	 *            the gateway's ID.
	 * @return true if success else false
	 */
	boolean addGateway(String collectionId, String gatewayId);

	/**
	 * Associates gateways which satisfy the filter and a collection. This is a
	 * permanent association which means it is not an alias to filtering. When
	 * executing this operation, listed gateways are added and not search
	 * corresponding gateways.
	 * 
	 * Returns the number of affected gateways
	 * 
	 * @param collectionId
	 *            the collection's group id.
	 * @param criteria
	 *            the filter related to the gateways
	 * @return the number of affected gateways
	 */
	Integer addGateways(String collectionId, Filter criteria);

	/**
	 * Creates a collection
	 * 
	 * @param collection
	 *            the collection to create
	 * @return the created collection
	 */
	DeviceCollection create(DeviceCollection collection);

	/**
	 * Deletes a collection by ID.
	 * 
	 * @param id
	 *            the ID of the collection to delete
	 */
	void delete(String id);

	/**
	 * Gets a collection by ID.
	 * 
	 * @param id
	 *            the ID of the collection to retrieve
	 * @return the found collection else null
	 */
	DeviceCollection get(String id);

	/**
	 * Gets an action of one of the common services of this collection.
	 * 
	 * @param collectionId
	 *            the collection's ID
	 * @param serviceId
	 *            the service's ID
	 * @param actionId
	 *            the action's ID
	 * @return the found action
	 */
	Action getActionInCommonServices(String collectionId, String serviceId,
			String actionId);

	/**
	 * Get the common services, and their actions, of this collection
	 * 
	 * @param collectionId
	 *            the collection's ID
	 * @return the common services
	 */
	Collection<Service> getCommonServices(String collectionId);

	/**
	 * Gets the list of the collections
	 * 
	 * @return the list of the collections
	 */
	Collection<DeviceCollection> list();

	/**
	 * Dissociates a gateway and a collection.
	 * 
	 * @param collectionId
	 *            the collection's group id.
	 * @param gatewayId
	 *            the gateway's ID.
	 * @return true if success else false
	 */
	boolean removeGateway(String collectionId, String gatewayId);

	/**
	 * Paged and filtered search over collections. Summary count is the total before pagination,
	 * and entityList holds one page only.
	 */
	PaginatedObjectSummary<IPaginatedEntity> search(
			PaginatedManager paginatedManager);

	/**
	 * Update a new collection. Update performs to remove old gateway
	 * associations and to associate new ones.
	 * 
	 * @param collection
	 *            the collection to update
	 */
	public DeviceCollection update(DeviceCollection collection);
}
