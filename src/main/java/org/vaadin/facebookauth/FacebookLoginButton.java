/*
 * Server side of the native Facebook login button: it holds a permissions string and paints it as
 * a variable, so the client widget can create the button with that scope.
 */
package org.vaadin.facebookauth;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import org.vaadin.facebookauth.gwt.client.VFacebookLoginButton;

/**
 * Facebook's native login button, requesting the given permissions.
 * 
 */
@ClientWidget(VFacebookLoginButton.class)
public class FacebookLoginButton extends AbstractComponent {
    
    private final String permissions;
    
    public FacebookLoginButton() {
        this("");
    }

    public FacebookLoginButton(String permissions) {
        // Null is turned into an empty string, so paintContent always sends a string, and a blank
        // scope requests no extra permissions.
        if (permissions == null) {
            permissions = "";
        }
        this.permissions = permissions;
        setWidth("200px");
        setHeight("22px");
    }
	
	@Override
	public void paintContent(PaintTarget target) throws PaintException {
	    super.paintContent(target);
	    
	    target.addVariable(this, "permissions", permissions);
	}
}
