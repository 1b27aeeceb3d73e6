/*
 * Minimal application with a FacebookAuth component and a native login button in one window. A
 * listener appends each reported login status and, once the user is connected, appends the user id
 * as well.
 */
package org.vaadin.facebookauth;

import com.vaadin.Application;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

import org.vaadin.facebookauth.gwt.shared.LoginStatus;

public class SimpleDemo extends Application {

    public void init() {
        final Window win = new Window("Facebook Login Demo");
        setMainWindow(win);
        
        final FacebookAuth fb = new FacebookAuth("FACEBOOK_APP_ID_LOCALHOST");
        win.addComponent(fb);

        fb.addListener(new FacebookAuth.LoginStatusListener() {
            @Override
            public void loginStatusChanged(LoginStatus status) {
                win.addComponent(new Label("Login status: " + status));
                
                if (status == LoginStatus.CONNECTED) {
                    // Non-null here, because FacebookAuth fills in the auth response before it
                    // fires CONNECTED.
                    AuthResponse auth = fb.getAuthResponse();
                    win.addComponent(new Label("User id: " + auth.userID));
                }
            }
        });
        
        win.addComponent(new FacebookLoginButton());
    }

}
