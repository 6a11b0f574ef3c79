package com.ralmevio.eobject.core.model.enums;

/**
 * 
 * This enumeration allows to instantiate the LDAP mode of eObject which is
 * either
 * 
 * LDAP_DRIVEN
 * 
 * EOBJECT_DRIVEN
 * 
 * 
 */
public enum LDAPMode {
	/**
	 * Renaming a constant changes the text returned by name() and accepted by valueOf().
	 */
	LDAP_DRIVEN, EOBJECT_DRIVEN
}
