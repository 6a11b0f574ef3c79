package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.analysis.AnalysisContainer;

/**
 * Reporting service built over gateway collections.
 */
public interface AnalysisService {

	/**
	 * Method to get a analysis report on gateways' collections
	 * 
	 * @return general analysis report of gateways inventory
	 */
	AnalysisContainer getReport();
}
