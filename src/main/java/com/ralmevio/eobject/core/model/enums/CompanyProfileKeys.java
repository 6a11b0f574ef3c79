package com.ralmevio.eobject.core.model.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Representation of company profile key and value. Use to configure company
 * default value
 * 
 *
 */
public enum CompanyProfileKeys {

	/**
	 * Defaults are kept as strings, even for Integer keys, so "10000" must be parsed by readers.
	 * Enum-typed defaults use the constant's name(). COMPANY_TOPIC defaults to an empty string,
	 * not null.
	 */
	AUTO_PROVISIONING_ACCEPTED(BooleanValues.class, BooleanValues.YES.name()), SECURITY_LEVEL(
			SecurityLevel.class, SecurityLevel.BASIC_AUTHENTICATION.name()), MAX_STORED_EVENTS(Integer.class, "10000"), SIM_DISPLAYED(
			BooleanValues.class, BooleanValues.NO.name()), DEVICE_DISPLAYED(
			BooleanValues.class, BooleanValues.YES.name()), COMPANY_TOPIC(
			String.class, "");

	/**
	 * The Java class the string value should be read as, for example Integer for
	 * MAX_STORED_EVENTS.
	 */
	private Class type;
	private String defaultValue;

	private CompanyProfileKeys(Class type, String defaultValue) {
		this.type = type;
		this.defaultValue = defaultValue;
	}

	/**
	 * Generate default values map for a company profile
	 * 
	 * @return The map containing the default values
	 */
	public static Map<String, String> getDefaultValues() {
		// A new map is built on every call, so callers may change it without touching the enum
		// defaults. Keys are constant names, for example "SECURITY_LEVEL" maps to
		// "BASIC_AUTHENTICATION".
		Map<String, String> values = new HashMap<String, String>();
		for (CompanyProfileKeys key : CompanyProfileKeys.values()) {
			values.put(key.name(), key.getDefaultValue());
		}
		return values;
	}

	/**
	 * Getter for Enum property @see {@value #defaultValue}
	 * 
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Getter for Enum property @see {@value #type}
	 * 
	 * @return the type
	 */
	public Class getType() {
		return type;
	}
}
