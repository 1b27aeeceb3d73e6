/*
 * Client widget that renders a Facebook Like button inside an inner container panel once the SDK
 * reports that it is initialized. Each paint reads url and send, and after a successful init
 * replaces any previous button element with a new one. It only waits for an initialization started
 * elsewhere, so unless some component such as the FacebookAuth widget starts the SDK, no button
 * appears.
 */
package org.vaadin.facebookauth.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.SimplePanel;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.Paintable;
import com.vaadin.terminal.gwt.client.UIDL;
import com.vaadin.terminal.gwt.client.VConsole;

public class VFacebookLikeButton extends SimplePanel implements Paintable {
	
	private SimplePanel parent = new SimplePanel(); // holds the button
	private Element button;
    
    public VFacebookLikeButton() {
    	setStylePrimaryName("v-facebooklikebutton");
    	parent.setStylePrimaryName("v-facebooklikebutton-container");
		add(parent);
    }
    
    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        // This call should be made first. 
        // It handles sizes, captions, tooltips etc. automatically.
        if (client.updateComponent(this, uidl, true)) {
            return;
        }
        
        final String url = uidl.getStringVariable("url");
        final boolean send = uidl.getBooleanVariable("send");
        
        FacebookUtil.waitForSDKInitialized(new FacebookUtil.InitListener() {
			
			@Override
			public void initFinished(boolean successful) {
				// If initialization failed, nothing is rendered and the container stays empty.
				if (successful) {
					createLikeButton(url, send);
				}
			}
		});
    }
    
    private void createLikeButton(String url, boolean send) {
    	VConsole.log("VFacebookLikeButton.createLoginButton");
    	// Removes the old element first, so repeated paints don't stack several Like buttons in
    	// the container.
    	if (button != null) {
    		parent.getElement().removeChild(button);
    	}
    	button = FacebookUtil.createLikeButton(parent.getElement(), url, send);    	
    }
}
