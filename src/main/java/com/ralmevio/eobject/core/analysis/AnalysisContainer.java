/*
 * Serializable holder for a list of analysis results, starting empty; the getter hands back the
 * live list and the setter swaps in the caller's list, so both sides share one instance.
 */
package com.ralmevio.eobject.core.analysis;

import com.ralmevio.eobject.core.analysis.model.IAnalysisResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnalysisContainer implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<IAnalysisResult> analysisList = new ArrayList<IAnalysisResult>();

	public List<IAnalysisResult> getAnalysisList() {
		return analysisList;
	}

	public void setAnalysisList(List<IAnalysisResult> analysisList) {
		this.analysisList = analysisList;
	}
}
