/*
 * Holds one serializable log record of an operation on an item of a company: when it happened,
 * which item it touched, the item's status before and after, the operation's type and outcome, a
 * message and four counters. Identity rests only on id, which both equals and hashCode compare.
 * The one method with logic besides those, addInCompany, copies date into simpleDate.
 */
package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.core.model.enums.ItemType;
import com.ralmevio.eobject.core.model.enums.OperationStatus;
import com.ralmevio.eobject.core.model.enums.OperationType;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.io.Serializable;
import java.util.Date;

public class PlatformLogs implements EObjectEntity,IPaginatedEntity,Serializable {


	private static final long serialVersionUID = 1L;
	private String id;
	private Date date;
	private Company company;
	private ItemType itemType;
	private String itemId;
	private String itemPreviousStatus ;
	private String itemNextStatus ;
	private OperationType operationType;
	private OperationStatus operationStatus;
	/**
	 * The counters start at 0 rather than null, so a record filled without these setters reports
	 * zeros; the setters can still store null.
	 */
	private Integer cntActive = 0;
	private Integer cntInactive = 0;
	private Integer cntCreated= 0;
	private Integer cntDeleted= 0;
	private String operationMessage;
	private Date simpleDate;

	
	/**
	 * simpleDate takes the same Date reference that date holds at call time, null if setDate has
	 * not run yet, so a later change to that Date object shows in both fields.
	 */
	public void addInCompany() {
		this.simpleDate = this.date;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PlatformLogs other = (PlatformLogs) obj;
		// Two records whose ids are both null count as equal, so records without an id all match
		// one another in sets and maps.
		if (id == null)
		{
			if (other.id != null) return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	public Integer getCntActive() {
		return cntActive;
	}


	public Integer getCntCreated() {
		return cntCreated;
	}


	public Integer getCntDeleted() {
		return cntDeleted;
	}


	public Integer getCntInactive() {
		return cntInactive;
	}


	public Company getCompany() {
		return company;
	}

			
	public Date getDate() {
		return date;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemNextStatus() {
		return itemNextStatus;
	}

	public String getItemPreviousStatus() {
		return itemPreviousStatus;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getOperationMessage() {
		return operationMessage;
	}


	public OperationStatus getOperationStatus() {
		return operationStatus;
	}


	public OperationType getOperationType() {
		return operationType;
	}


	public Date getSimpleDate() {
		return simpleDate;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0, so all records
		// without an id fall in one bucket.
		return (id == null) ? 0 : id.hashCode();
	}		

	public void setCntActive(Integer cntActive) {
		this.cntActive = cntActive;
	}

	public void setCntCreated(Integer cntCreated) {
		this.cntCreated = cntCreated;
	}

	public void setCntDeleted(Integer cntDeleted) {
		this.cntDeleted = cntDeleted;
	}


	public void setCntInactive(Integer cntInactive) {
		this.cntInactive = cntInactive;
	}


	public void setCompany(Company company) {
		this.company = company;
	}


	public void setDate(Date date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemNextStatus(String itemNextStatus) {
		this.itemNextStatus = itemNextStatus;
	}

	public void setItemPreviousStatus(String itemPreviousStatus) {
		this.itemPreviousStatus = itemPreviousStatus;
	}


	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}



	public void setOperationMessage(String operationMessage) {
		this.operationMessage = operationMessage;
	}


	public void setOperationStatus(OperationStatus operationStatus) {
		this.operationStatus = operationStatus;
	}


	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public void setSimpleDate(Date simpleDate) {
		this.simpleDate = simpleDate;
	}


	@Override
	public String toString() {
		// The company is printed by its id alone, or as the text "null" when unset;
		// operationMessage and simpleDate are left out of the output.
		String companyId =(company!= null)? this.company.getId():"null";
		return "PlatformLogs [id=" + id + ", date=" + date + ", company=" + companyId
				+ ", itemType=" + itemType + ", itemId=" + itemId
				+ ", itemPreviousStatus=" + itemPreviousStatus
				+ ", itemNextStatus=" + itemNextStatus + ", operationType="
				+ operationType + ", operationStatus=" + operationStatus
				+ ", cntActive=" + cntActive
				+ ", cntInactive=" + cntInactive + ", cntCreated="
				+ cntCreated + ", cntDeleted=" + cntDeleted
				+ "]";
	}



	
	
}
