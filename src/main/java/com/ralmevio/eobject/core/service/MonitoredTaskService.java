package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.MonitoredTask;
import com.ralmevio.eobject.core.pagination.PaginatedManager;
import com.ralmevio.eobject.core.pagination.PaginatedObjectSummary;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.util.Collection;

/**
 * A set of service on eobject's tasks : delete, cancel, get, list.
 * 
 *
 */
public interface MonitoredTaskService {

	/**
	 * Cancels a task whose ID is given.
	 * 
	 * @param id
	 *            the ID of the task to cancel
	 * @return true if the task was canceled else false
	 */
	boolean cancel(String id);

	/**
	 * Deletes a task by ID.
	 * 
	 * @param id
	 *            the ID of the task to delete
	 */
	void delete(String id);

	/**
	 * Gets a task by ID.
	 * 
	 * @param id
	 *            the ID of the task to retrieve
	 * @return the found task else null
	 */
	MonitoredTask get(String id);

	/**
	 * Gets the list of the tasks.
	 * 
	 * @return the list of the tasks
	 */
	Collection<MonitoredTask> getTasks();

	/**
	 * Paged task listing. Count is the total before pagination, and entityList holds one page.
	 */
	PaginatedObjectSummary<IPaginatedEntity> getTasksList(
			PaginatedManager paginatedManager);
}
