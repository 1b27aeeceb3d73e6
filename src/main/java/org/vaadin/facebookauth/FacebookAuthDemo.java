/*
 * Builds a demo page where a FacebookAuth component logs its login status changes into an output
 * panel, next to controls that start a login or a logout. init installs the main window and calls
 * demo with a fixed app id. demo clears the window, creates the FacebookAuth and registers a
 * listener that forwards each status to actOnLoginStatusChange. It then adds two native login
 * buttons, a permissions field with a custom login button, and a logout button. The fields
 * mainWindow, fb, permissionsField and output are shared by demo, the click listeners and
 * actOnLoginStatusChange, so fb must be assigned in demo before any of those listeners can run.
 */
package org.vaadin.facebookauth;

import com.vaadin.Application;
import com.vaadin.terminal.ExternalResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import org.vaadin.facebookauth.gwt.shared.LoginStatus;

/**
 * Demo of Facebook login.
 * 
 * It requests the user to login to Facebook, and optionally authorize
 * the application, and shows the resulting login status.
 * 
 * You need to create your own Facebook application to get an app id.
 *
 */
public class FacebookAuthDemo extends Application {
    
    private Window mainWindow = new Window("Facebook Login Demo");
    /**
     * Reassigned on each demo call; the click listeners and actOnLoginStatusChange read this field
     * at run time rather than a captured local, so they act on the most recently created
     * FacebookAuth.
     */
    private FacebookAuth fb;
    private TextField permissionsField = new TextField("Comma-separated list of permissions:");
    /**
     * Only ever appended to: each status change adds labels below the earlier ones, so the panel
     * works as a running log.
     */
    private Panel output = new Panel("Status");

    // init is called in the beginning of a Vaadin Session, 
    // not on the start of the application which may span for days
    @Override
    public void init() {
        setMainWindow(mainWindow);

        demo("FACEBOOK_APP_ID_DEMO");
    }
    
    private void demoLobby() {
        final TextField fbAppIdField = new TextField("Facebook App Id");
        fbAppIdField.setValue("FACEBOOK_APP_ID_LOCALHOST");
        
        Button startButton = new Button("Go");
        startButton.addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                String fbAppId = (String)fbAppIdField.getValue();
                if (!fbAppId.isEmpty()) {
                    demo(fbAppId);
                } else {
                    fbAppIdField.setCaption(fbAppIdField.getCaption() + "!");
                }                
            }
        });
        
        mainWindow.addComponent(new Label("Set a Facebook application id and go."));
        mainWindow.addComponent(new Label("The id must be correct for the domain this app is currently running. " +
        		"Otherwise the authentication won't work."));
        mainWindow.addComponent(new Label("FACEBOOK_APP_ID_LOCALHOST is for a demo running on http://localhost:8080"));
        mainWindow.addComponent(new Link("Register an app with Facebook", 
                new ExternalResource("http://developers.facebook.com/apps/")));
        
        mainWindow.addComponent(new Label("&nbsp;", Label.CONTENT_XHTML));
        
        mainWindow.addComponent(fbAppIdField);
        mainWindow.addComponent(startButton);        
    }
    
    private void demo(String facebookAppId) {
        // Clears whatever the window showed before, so calling demo again replaces the previous
        // layout instead of stacking a second one beneath it.
        mainWindow.removeAllComponents();
        
        // left side controls, right side output
        HorizontalLayout ho = new HorizontalLayout();
        mainWindow.addComponent(ho);
        VerticalLayout left = new VerticalLayout();
        ho.addComponent(left);
        ho.addComponent(output);
        
        // A new FacebookAuth for each demo call; its listener receives both real status changes
        // and repeated CONNECTED reports.
        fb = new FacebookAuth(facebookAppId);
        fb.addListener(new FacebookAuth.LoginStatusListener() {
            @Override
            public void loginStatusChanged(LoginStatus status) {
                actOnLoginStatusChange(status);
            }
        });
        // The auth component has no visible UI, but it must be attached so that its client widget
        // is painted and can report the login status back.
        mainWindow.addComponent(fb);
        
        left.addComponent(new Label("Facebook Application Id: " + facebookAppId));
        
        // Facebook login buttons start the Facebook login process when clicked.
        
        Panel p1 = new Panel("Login Buttons");
        left.addComponent(p1);
        
        p1.addComponent(new Label("Native Facebook login button:"));
        // The default constructor requests no extra permissions; the second button passes
        // user_photos, which becomes the scope of that native button.
        p1.addComponent(new FacebookLoginButton());
        
        p1.addComponent(new Label("Another one, requests to use your photos:"));
        p1.addComponent(new FacebookLoginButton("user_photos"));

        // custom login means the facebook login process is started not by a Facebook 
        // login button, but by a custom button's click
        Panel p2 = new Panel("Custom Login");
        left.addComponent(p2);
        
        p2.addComponent(new Label("Permissions to request. Can be left blank."));
        p2.addComponent(new Link("List of permissions", 
            new ExternalResource("http://developers.facebook.com/docs/reference/api/permissions/")));
        
        p2.addComponent(permissionsField);
        
        Button login = new Button("Log In (using the permissions above)");
        login.addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                String perms = (String)permissionsField.getValue();
                // Only queues a login command with the typed permissions; FacebookAuth sends it on
                // the next repaint, and the result arrives later through the listener, not here.
                fb.login(perms);
            }
        });
        p2.addComponent(login);
        
        Panel p3 = new Panel("Logout");
        left.addComponent(p3);
        p3.addComponent(new Label("Logs out from Facebook. Applies every site, incl. facebook.com:"));
        Button logout = new Button("Log Out");
        logout.addListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Asynchronous like login: the resulting status reaches the output only through
                // the listener.
                fb.logout();
            }
        });
        p3.addComponent(logout);
        
        // Shows the status right away; for a freshly created component this is UNKNOWN, because no
        // report from the client has arrived yet.
        actOnLoginStatusChange(fb.getLoginStatus());
    }
    
    /**
     * When the status is CONNECTED, getAuthResponse is non-null here, because FacebookAuth stores
     * the auth data before it notifies listeners.
     */
    private void actOnLoginStatusChange(LoginStatus status) {
        output.addComponent(new Label("LoginStatus: " + status));

        if (status == LoginStatus.CONNECTED) {
            output.addComponent(new Label("You've logged in with your Facebook account. " +
        		"Here's your profile picture:"));
            
            AuthResponse auth = fb.getAuthResponse();
            // Empty caption, so only the profile picture icon set below is shown; both the link
            // and the icon are built from the user id.
            Link lnk = new Link("", new ExternalResource("https://facebook.com/" + auth.userID));
            lnk.setIcon(new ExternalResource("https://graph.facebook.com/" + auth.userID + "/picture"));
            output.addComponent(lnk);
        }
    }
}
