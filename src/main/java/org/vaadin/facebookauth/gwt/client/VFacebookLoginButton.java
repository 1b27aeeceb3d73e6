/*
 * Client widget for the native login button. Each paint reads the permissions and, once the SDK
 * has been initialized by another component, replaces its button element with a new one built with
 * that scope. It never starts the SDK itself.
 */
package org.vaadin.facebookauth.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.SimplePanel;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;

public class VFacebookLoginButton extends SimplePanel implements Paintable {
    
    private Element button;
    
    public VFacebookLoginButton() {
    	setStylePrimaryName("facebookauth-facebookloginbutton");
    }
    
    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        // This call should be made first. 
        // It handles sizes, captions, tooltips etc. automatically.
        if (client.updateComponent(this, uidl, true)) {
            return;
        }
        
        final String perms = uidl.getStringVariable("permissions");
        
        // the button is created once the SDK has been initialized
        FacebookUtil.waitForSDKInitialized(new FacebookUtil.InitListener() {
			@Override
			public void initFinished(boolean successful) {
				// If the SDK failed to load, no button is created and the panel stays empty.
				if (successful) {
					createLoginButton(perms);
				}
			}
		});
    }
    
    private void createLoginButton(String permissions) {        
        // Drops the previous button, so a repaint replaces it instead of adding a second one
        // beside it.
        if (button != null) {
            getElement().removeChild(button);
        }
        
        button = FacebookUtil.createLoginButton(getElement(), permissions);
    }
}
