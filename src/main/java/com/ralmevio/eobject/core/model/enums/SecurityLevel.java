package com.ralmevio.eobject.core.model.enums;

/**
 * Represents the various security levels that you can apply to an application
 * 
 *
 */
public enum SecurityLevel {
	/**
	 * CompanyProfileKeys stores these as name() strings, so renaming changes stored defaults.
	 */
	BASIC_AUTHENTICATION, BASIC_ENCRYPTED, TLS
}
