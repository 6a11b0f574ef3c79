package com.ralmevio.eobject.core.model.enums;

/**
 * Used in configuration to keep true or false values.
 * 
 *
 */
public enum BooleanValues {
	/**
	 * CompanyProfileKeys stores these as name() strings, so renaming changes stored defaults.
	 */
	YES, NO
}
