package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.core.model.enums.SIMFormat;
import com.ralmevio.eobject.device.api.IPaginatedEntity;
import com.ralmevio.eobject.sim.SIMStatus;

import java.io.Serializable;

/**
 * A SIM
 *
 */
public class SIM implements EObjectEntity,IPaginatedEntity, Serializable {
	
	/**
	 * XSD file used to import SIMs
	 */
	public static final String IMPORT_SIMS_XSD = "importSims.xsd";
	
	/**
	 * Kept at 1; changing it makes previously serialized SIMs unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * SIM identifier
	 */
	private String serialID;
	
	/**
	 * SIM iccid
	 */
	private String iccid;
	
	/**
	 * Msisdn
	 */
	private String msisdn;

	/**
	 * Account name
	 */
	private String accountName;
	
	/**
	 * Account number
	 */
	private String accountNumber; 
	
	/**
	 * SIM format
	 */
	private SIMFormat format; 
	
	/**
	 * Status
	 */
	private SIMStatus status;
	
	/**
	 * SIM puk1
	 */
	private String puk1;
	
	/**
	 * SIM puk2
	 */
	private String puk2;
	
	/**
	 * Company
	 */
	private Company company;
	
	/**
	 * SIM Operator
	 */
	private SIMOperator operator;
	
	/**
	 * Gateway 
	 */
	private Gateway gateway;
	
	
	
	/**
	 * Identity is serialID alone. A SIM with a null serialID never equals another SIM, and only
	 * equals itself through the reference check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SIM other = (SIM) obj;
		// Reads other's serialID through the getter; a null on the other side simply fails equals.
		if (serialID == null || !serialID.equals(other.getSerialID())){
			return false;
		}
		return true;
	}
	
	/**
	 * Hash from serialID only, in step with equals; a null serialID gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((serialID == null) ? 0 : serialID.hashCode());
		return result;
	}

	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * @return the accountNumber
	 */
	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * @return the company
	 */
	public Company getCompany() {
		return company;
	}

	/**
	 * @return the format
	 */
	public SIMFormat getFormat() {
		return format;
	}

	/**
	 * @return the gateway
	 */
	public Gateway getGateway() {
		return gateway;
	}

	/**
	 * @return the iccid
	 */
	public String getIccid() {
		return iccid;
	}

	/**
	 * The entity id is the serialID, so setSerialID also changes getId.
	 */
	@Override
	public String getId() {
		return this.serialID;
	}
	/**
	 * @return the msisdn
	 */
	public String getMsisdn() {
		return msisdn;
	}

	/**
	 * @return the operator
	 */
	public SIMOperator getOperator() {
		return operator;
	}

	/**
	 * @return the puk1
	 */
	public String getPuk1() {
		return puk1;
	}

	/**
	 * @return the puk2
	 */
	public String getPuk2() {
		return puk2;
	}

	/**
	 * @return the serialID
	 */
	public String getSerialID() {
		return serialID;
	}

	/**
	 * @return the status
	 */
	public SIMStatus getStatus() {
		return status;
	}

	/**
	 * @param accountName the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @param accountNumber the accountNumber to set
	 */
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	/**
	 * @param company the company to set
	 */
	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(SIMFormat format) {
		this.format = format;
	}

	/**
	 * @param gateway the gateway to set
	 */
	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
	}

	/**
	 * @param iccid the iccid to set
	 */
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	/**
	 * @param msisdn the msisdn to set
	 */
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * @param operator the operator to set
	 */
	public void setOperator(SIMOperator operator) {
		this.operator = operator;
	}

	/**
	 * @param puk1 the puk1 to set
	 */
	public void setPuk1(String puk1) {
		this.puk1 = puk1;
	}

	/**
	 * @param puk2 the puk2 to set
	 */
	public void setPuk2(String puk2) {
		this.puk2 = puk2;
	}

	/**
	 * @param serialID the serialID to set
	 */
	public void setSerialID(String serialID) {
		this.serialID = serialID;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(SIMStatus status) {
		this.status = status;
	}

	/**
	 * Prints puk1 and puk2 as they are, and expands operator and company through their own
	 * toString. The gateway is left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SIM [serialID=").append(this.serialID).append(", msisdn=").append(msisdn)
				.append(", iccid=").append(iccid).append(", accountName=").append(accountName)
				.append(", accountNumber=").append(accountNumber).append(", format=").append(format)
				.append(", status=").append(status).append(", puk1=").append(puk1).append(", puk2=")
				.append(puk2).append(", operator=").append(operator).append(", company=").append(company)
				.append("]");
		return builder.toString();
	}
	

}
