package com.ralmevio.velnotia.device.api.model.pipetman;

/**
 * Plain holder for maintenance counters. Numeric fields default to 0 and lastMaintenanceDate
 * defaults to null until set. No setter validates its value.
 */
public class MaintenanceConfig {

	private MaintenanceDate lastMaintenanceDate;
	private int totalNbOfCycles;
	private int nbCycleBeforeNextService;
	private int nbWeekBeforeNextService;
	private int readjustmentIndicator;
	
	
	/**
	 * @return the lastMaintenanceDate
	 */
	public MaintenanceDate getLastMaintenanceDate() {
		return lastMaintenanceDate;
	}
	/**
	 * @param lastMaintenanceDate the lastMaintenanceDate to set
	 */
	public void setLastMaintenanceDate(MaintenanceDate lastMaintenanceDate) {
		this.lastMaintenanceDate = lastMaintenanceDate;
	}
	/**
	 * @return the totalNbOfCycles
	 */
	public int getTotalNbOfCycles() {
		return totalNbOfCycles;
	}
	/**
	 * @param totalNbOfCycles the totalNbOfCycles to set
	 */
	public void setTotalNbOfCycles(int totalNbOfCycles) {
		this.totalNbOfCycles = totalNbOfCycles;
	}
	/**
	 * @return the nbCycleBeforeNextService
	 */
	public int getNbCycleBeforeNextService() {
		return nbCycleBeforeNextService;
	}
	/**
	 * @param nbCycleBeforeNextService the nbCycleBeforeNextService to set
	 */
	public void setNbCycleBeforeNextService(int nbCycleBeforeNextService) {
		this.nbCycleBeforeNextService = nbCycleBeforeNextService;
	}
	/**
	 * @return the nbWeekBeforeNextService
	 */
	public int getNbWeekBeforeNextService() {
		return nbWeekBeforeNextService;
	}
	/**
	 * @param nbWeekBeforeNextService the nbWeekBeforeNextService to set
	 */
	public void setNbWeekBeforeNextService(int nbWeekBeforeNextService) {
		this.nbWeekBeforeNextService = nbWeekBeforeNextService;
	}
	/**
	 * @return the readjustmentIndicator
	 */
	public int getReadjustmentIndicator() {
		return readjustmentIndicator;
	}
	/**
	 * @param readjustmentIndicator the readjustmentIndicator to set
	 */
	public void setReadjustmentIndicator(int readjustmentIndicator) {
		this.readjustmentIndicator = readjustmentIndicator;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints a null date as "null" instead of failing, so it is usable before every field is
		// filled.
		return "MaintenanceConfig [lastMaintenanceDate=" + lastMaintenanceDate + ", totalNbOfCycles="
				+ totalNbOfCycles + ", nbCycleBeforeNextService=" + nbCycleBeforeNextService
				+ ", nbWeekBeforeNextService=" + nbWeekBeforeNextService + ", readjustmentIndicator="
				+ readjustmentIndicator + "]";
	}
	
	
}
