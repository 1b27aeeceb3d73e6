/*
 * Client widget for FacebookAuth. Each paint from the server records the app id, the permissions
 * and a login, logout or check command, then asks FacebookUtil to make sure the SDK is initialized
 * and runs that command once it is. As a registered login listener, the widget receives the SDK's
 * results, maps them to a LoginStatus and sends that status back to the server as variables,
 * together with the auth data when connected. The connection, paintable id and status are shared
 * between updateFromUIDL and the callbacks, so the callbacks rely on at least one full paint
 * having run first.
 */
package org.vaadin.facebookauth.gwt.client;

import com.google.gwt.user.client.ui.SimplePanel;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;
import com.vaadin.terminal.gwt.client.VConsole;

import org.vaadin.facebookauth.gwt.shared.LoginStatus;

public class VFacebookAuth extends SimplePanel implements Paintable, FacebookUtil.LoginListener {

    private String paintableId;

    private ApplicationConnection client;
    
    private String appId;
    
    private String perms;
    
    private enum LoginCommand {NONE, LOGIN, LOGOUT}
    
    private LoginStatus loginStatus = LoginStatus.UNKNOWN;
    
    /**
     * Guards the one-time creation of the Facebook root element and the listener registration;
     * onUnload resets it.
     */
    boolean componentInitialized = false;
    
	boolean sdkInitialized = false;
	
	/**
	 * Overwritten on every paint, so the init callback runs whatever command the latest paint
	 * carried; NONE means only check the status.
	 */
	private LoginCommand todo = LoginCommand.NONE; 
    
    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        // This call should be made first. It handles sizes, captions, tooltips etc. automatically.
        if (client.updateComponent(this, uidl, true)) {
            return;
        }
        
        this.client = client;
        
        // Save reference to server side object.
        paintableId = uidl.getId();
        
        if (uidl.hasAttribute("appid")) {
        	appId = uidl.getStringAttribute("appid");
        }
        
        if (uidl.hasVariable("permissions")) {
            perms = uidl.getStringVariable("permissions"); // it's set, can be empty though!
        }
        
        // no command sent means only the login status is checked
        if (uidl.hasVariable("todo")) {
        	String cmd = uidl.getStringVariable("todo");
        	
        	todo = cmd.equals("login") ? LoginCommand.LOGIN : LoginCommand.LOGOUT;
        } else {
        	todo = LoginCommand.NONE;
        }

        // The listener is registered before the SDK is touched, so the results of the command
        // issued in initFB reach this widget.
        initComponent();
        initFB();
    }
    
    private void initComponent() {
    	// Called once while attached. This will ensure that login details are transmitted
    	// back from Facebook to the client's and then server's side FacebookAuth
        if (!componentInitialized) {
        	FacebookUtil.createFBRoot(); // the Facebook root element
        	FacebookUtil.registerLoginListener(this);   
        	
        	componentInitialized = true;
        }
    }
    
    @Override
    protected void onUnload() {
    	// a detached component stops reporting; the next paint registers it again
    	FacebookUtil.unregisterLoginListener(this);
    	componentInitialized = false;
    }
    
    @Override 
    public void connected(AuthResponseObject response) {
    	// Unlike the other two callbacks, this one reports even when the status is already
    	// CONNECTED, so a repeated login still refreshes the token data on the server.
    	VConsole.log("connected (was " + loginStatus + ")");
    	// The auth variables are only queued; the immediate loginstatus update that follows
    	// carries them to the server in the same request.
    	updateAuthData(response);    	
    	loginStatus = LoginStatus.CONNECTED;
    	sendLoginStatus(true);
    }

    @Override
    public void notAuthorized() {
    	VConsole.log("notAuthorized (was " + loginStatus + ")");
    	// Reports only on a change, so repeated checks that stay not authorized don't reach the
    	// server again.
    	if (loginStatus != LoginStatus.NOT_AUTHORIZED) {
    		loginStatus = LoginStatus.NOT_AUTHORIZED;
    		sendLoginStatus(true);
    	}
    }

    @Override
    public void notLoggedIn() {
    	VConsole.log("notLoggedIn (was " + loginStatus + ")");
    	if (loginStatus != LoginStatus.LOGGED_OUT) {
	    	loginStatus = LoginStatus.LOGGED_OUT;
	    	sendLoginStatus(true);
    	}
    }
    
    private void initFB() {
    	VConsole.log("initFB");
    	// Every paint hands over a new init listener; if the SDK is still loading, the listener is
    	// queued and runs the command when loading finishes.
    	FacebookUtil.makeSureSDKInitialized(appId, new FacebookUtil.InitListener() {
			
			@Override
			public void initFinished(boolean success) {
		    	VConsole.log("initFinished " + success);
				if (success) {
					if (todo == VFacebookAuth.LoginCommand.NONE) {
						FacebookUtil.checkLoggedIn();
					} else if (todo == VFacebookAuth.LoginCommand.LOGIN) {
						FacebookUtil.login(perms);
					} else if (todo == VFacebookAuth.LoginCommand.LOGOUT) {
						FacebookUtil.logout();
					}
				} else {
					// The SDK could not be loaded, so the server is told that login is not
					// possible.
					loginNotPossible();
				}
			}
		});    	
    }
    
    private void loginNotPossible() {
    	VConsole.log("loginNotPossible");
    	loginStatus = LoginStatus.LOGIN_NOT_POSSIBLE;
    	sendLoginStatus(true);
    }
    
    private void updateAuthData(AuthResponseObject response) {
        client.updateVariable(paintableId, "accessToken", response.accessToken(), false);
        client.updateVariable(paintableId, "expiresIn", response.expiresIn(), false);
        client.updateVariable(paintableId, "signedRequest", response.signedRequest(), false);
        client.updateVariable(paintableId, "userID", response.userID(), false);
    }
    
    /**
     * With immediately set to true, the client sends this variable, together with any variables
     * already queued, to the server now.
     */
    private void sendLoginStatus(boolean immediately) {
    	VConsole.log("sendLoginStatus " + loginStatus);
    	client.updateVariable(paintableId, "loginstatus", loginStatus.toString(), immediately);
    }
    
}
