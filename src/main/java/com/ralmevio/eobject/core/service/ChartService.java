package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.Chart;
import com.ralmevio.eobject.core.model.enums.ItemType;

import java.util.Collection;

/**
 * Charts are linked to companies by association. getAll, getAvailable and getAllCharts differ in
 * scope: attached to an item, available for an item type, or all charts.
 */
public interface ChartService {

	/**
	 * Associates a company and a chart.
	 * 
	 * @param companyUniqueName
	 *            the uniqueName
	 * @param chartId
	 *            the id
	 * @return true if success else false
	 */
	boolean associateCompanyAndChart(String companyUniqueName, String chartId);

	/**
	 * Gets all charts ({@link Chart}) attached a specific itemType
	 * (company/user).
	 * 
	 * @param uniqueName
	 *            the uniqueName
	 * @param itemType
	 *            the itemType (company/user)
	 * @return the collection of charts
	 */
	Collection<Chart> getAll(String uniqueName, ItemType itemType);

	/**
	 * Gets all charts ({@link Chart}).
	 * 
	 * @return the collection of charts
	 */
	Collection<Chart> getAllCharts();

	/**
	 * Get all available chart series ({@link Chart} of an itemType
	 * (gateway/company/user)
	 * 
	 * @param itemType
	 *            the item type (gateway/company/user)
	 * @return the collection of charts
	 */
	Collection<Chart> getAvailable(ItemType itemType);

	/**
	 * Gets the chart's data.
	 * 
	 * @param uniqueName
	 *            the chart's unique name
	 * @return the data in a JSON format
	 */
	String getChartData(String uniqueName);

	/**
	 * Removes the association a company and a chart
	 * 
	 * @param uniqueName
	 *            the uniqueName
	 * @param chartId
	 *            the chartId
	 * @return true if success else false
	 */
	boolean removeAssociation(String uniqueName, String chartId);
}
