/*
 * Supplies credentials when the Java networking layer asks for authentication: server challenges
 * get the login and password held by the instance, proxy challenges read the http.proxyUser and
 * http.proxyPassword system properties, and any other requestor type fails with a
 * RuntimeException.
 */
package com.ralmevio.eobject.backend.core.tools.authenticator;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class NetAuthenticator extends Authenticator {
	private String login;
	private String password;

	/**
	 * Creates an authenticator object with login and password to authenticate when server ask for identification
	 * @param login
	 * @param password
	 */
	public NetAuthenticator(String login, String password) {
		this.login = login;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		RequestorType type = getRequestorType(); 
		PasswordAuthentication authentication;
		switch (type) { 
	        case SERVER: 
	        	// The password is converted only here, so a null password fails with a
	        	// NullPointerException at the first server challenge rather than at construction.
	        	authentication = new PasswordAuthentication(login, password.toCharArray());
	            break; 
	        case PROXY: 
	        	String proxyLogin = System.getProperty("http.proxyUser", "user");
				String proxyPassword = System.getProperty("http.proxyPassword", "pwd");
				authentication = new PasswordAuthentication(proxyLogin, proxyPassword.toCharArray());
	            break; 
	        default: 
	        	throw new RuntimeException("type " + type + " not supported");
		} 
		return authentication;
	}
}
