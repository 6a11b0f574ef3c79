package com.ralmevio.eobject.core.roles;

/**
 * Center all roles of applications
 * 
 *
 */
public abstract class Roles {
	/**
	 * Role names are plain strings, so comparisons against them are case-sensitive.
	 */
	public static final String ROOT = "root";
	public static final String ADMIN = "admin";
	public static final String USER = "user";
}
