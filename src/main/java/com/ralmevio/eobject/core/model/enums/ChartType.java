package com.ralmevio.eobject.core.model.enums;

/**
 * Short enumeration providing different type of Charts available for dashboards
 * 
 *
 */
public enum ChartType {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	PIE_CHART, LINE_CHART, COLUMN_CHART, STACKED_CHART, GEO_CHART, GAUGE_CHART, TABLE_CHART
}
