package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * ImportReport business object.
 */
public class ImportReport implements Serializable {

	/**
	 * User login key
	 */
	public static final String USER_LOGIN_KEY = "userLogin";

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Number of treatment
	 */
	private int numberOfTreatments;

	/**
	 * Number of creation
	 */
	private int numberOfCreate;

	/**
	 * Number of update
	 */
	private int numberOfUpdate;

	/**
	 * Number of fail
	 */
	private int numberOfFail;

	/**
	 * Returns the numberOfCreate.
	 * 
	 * @return int
	 */
	public int getNumberOfCreate() {
		return numberOfCreate;
	}

	/**
	 * Returns the numberOfFail.
	 * 
	 * @return int
	 */
	public int getNumberOfFail() {
		return numberOfFail;
	}

	/**
	 * Returns the numberOfTreatments.
	 * 
	 * @return int
	 */
	public int getNumberOfTreatments() {
		return numberOfTreatments;
	}

	/**
	 * Returns the numberOfUpdate.
	 * 
	 * @return int
	 */
	public int getNumberOfUpdate() {
		return numberOfUpdate;
	}

	/**
	 * Sets the numberOfCreate.
	 * 
	 * @param numberOfCreate
	 *            The numberOfCreate to set
	 */
	public void setNumberOfCreate(int numberOfCreate) {
		this.numberOfCreate = numberOfCreate;
	}

	/**
	 * Sets the numberOfFail.
	 * 
	 * @param numberOfFail
	 *            The numberOfFail to set
	 */
	public void setNumberOfFail(int numberOfFail) {
		this.numberOfFail = numberOfFail;
	}

	/**
	 * Sets the numberOfTreatments.
	 * 
	 * @param numberOfTreatments
	 *            The numberOfTreatments to set
	 */
	public void setNumberOfTreatments(int numberOfTreatments) {
		this.numberOfTreatments = numberOfTreatments;
	}

	/**
	 * Sets the numberOfUpdate.
	 * 
	 * @param numberOfUpdate
	 *            The numberOfUpdate to set
	 */
	public void setNumberOfUpdate(int numberOfUpdate) {
		this.numberOfUpdate = numberOfUpdate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Counters are plain ints set from outside; nothing here enforces that create + update +
		// fail equals treatments.
		return "ImportReport [numberOfTreatments=" + numberOfTreatments
				+ ", numberOfCreate=" + numberOfCreate + ", numberOfUpdate="
				+ numberOfUpdate + ", numberOfFail=" + numberOfFail + "]";
	}
}
