package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.dto.PurgeManager;

/**
 * Purge operations that delete stored data. purge works by cut-off date per table, while
 * purgeGateway removes everything of one gateway.
 */
public interface PurgeService {

	/**
	 * To purge periodically the delivery logs, task logs and platform log table to
	 * free up space. The operator will set a purge date and log tables entries
	 * older than this date will be deleted.
	 * 
	 * @param purgeManager : The PurgeManager contains a purge date and a list of ID
	 *                     of tables to be purged.
	 * @return true if the purge was successful else return false
	 */
	boolean purge(PurgeManager purgeManager);
	
	/**
	 * To purge all data of a gateway including KPIs, logs, events etc.
	 * 
	 * @param gatewayId the gateway's ID
	 * @return true if the purge was successful else return false
	 */
	boolean purgeGateway(String gatewayId);
}
