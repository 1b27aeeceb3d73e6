/*
 * GWT overlay over the authResponse object that the Facebook SDK passes to its callbacks; each
 * final native accessor reads the property of the same name.
 */
package org.vaadin.facebookauth.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

public class AuthResponseObject extends JavaScriptObject {
    protected AuthResponseObject() {}

	public final native String accessToken() /*-{
		return this.accessToken;
	}-*/;
	
	public final native int expiresIn() /*-{
		return this.expiresIn;
	}-*/;

	public final native String signedRequest() /*-{
		return this.signedRequest;
	}-*/;
	
	public final native String userID() /*-{
		return this.userID;
	}-*/;
}
