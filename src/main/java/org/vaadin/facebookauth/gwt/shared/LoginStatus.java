/*
 * Defines the fixed set of five login status values.
 */
package org.vaadin.facebookauth.gwt.shared;

public enum LoginStatus {
	
	UNKNOWN,
	CONNECTED,
	NOT_AUTHORIZED,
	LOGGED_OUT, 
	LOGIN_NOT_POSSIBLE;
	
}
