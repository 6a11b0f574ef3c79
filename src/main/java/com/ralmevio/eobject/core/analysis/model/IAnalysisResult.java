/*
 * Empty serializable base type that analysis results such as AnalysisReportResult extend.
 */
package com.ralmevio.eobject.core.analysis.model;

import java.io.Serializable;

public abstract class IAnalysisResult implements Serializable {

}
