package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * The SIM operator
 */
public class SIMOperator implements Serializable{
	/**
	 * Kept at 1; changing it makes previously serialized operators unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Operator code
	 */
	private String codeOperator;
	
	/**
	 * operator label
	 */
	private String label;
	
	/**
	 * the url of the provider
	 */
	private String providerURL;
	
	/**
	 * Identity is codeOperator alone; label and providerURL are ignored. Two operators with a null
	 * code are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SIMOperator other = (SIMOperator) obj;
		if (codeOperator == null) {
			if (other.codeOperator != null)
				return false;
		} else if (!codeOperator.equals(other.codeOperator))
			return false;
		return true;
	}

	/**
	 * @return the codeOperator
	 */
	public String getCodeOperator() {
		return codeOperator;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the providerURL
	 */
	public String getProviderURL() {
		return providerURL;
	}

	/**
	 * Hash from codeOperator only, in step with equals; a null code gives 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((codeOperator == null) ? 0 : codeOperator.hashCode());
		return result;
	}

	/**
	 * @param codeOperator the codeOperator to set
	 */
	public void setCodeOperator(String codeOperator) {
		this.codeOperator = codeOperator;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param providerURL the providerURL to set
	 */
	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	/**
	 * providerURL is left out of the printed form.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SIMOperator [codeOperator=").append(codeOperator).append(", label=").append(label)
				.append("]");
		return builder.toString();
	}
}
