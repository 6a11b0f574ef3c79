package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.pagination.PaginatedManager;
import com.ralmevio.eobject.core.pagination.PaginatedObjectSummary;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.util.Collection;

/**
 * The operations that can be applied on a message
 * 
 *
 */
public interface DeviceMessageService {

	/**
	 * Returns the message with the given ID.
	 */
	DeviceMessage get(String id);

	/**
	 * Lists messages, with startIndex and nbElts used when isPaginate is true.
	 */
	Collection<DeviceMessage> list(boolean isPaginate, int startIndex,
			int nbElts);

	/**
	 * Paged search. Count is the total before pagination, and entityList holds the requested page
	 * only.
	 */
	PaginatedObjectSummary<IPaginatedEntity> search(
			PaginatedManager paginatedManager);

	/**
	 * Sends a new message/request.
	 * 
	 * @param message
	 *            the message to be sent
	 * @return the sent message
	 */
	DeviceMessage sendRequest(DeviceMessage message);

	/**
	 * Sends a new message/request to collection.
	 * 
	 * @param collectionId
	 *            the collection id
	 * @param message
	 *            the message to be sent
	 * @return the result of the sending
	 */
	int sendRequestToCollection(String collectionId, DeviceMessage message);
}
