package org.vaadin.facebookauth;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import java.util.LinkedList;
import java.util.Map;

import org.vaadin.facebookauth.gwt.client.VFacebookAuth;
import org.vaadin.facebookauth.gwt.shared.LoginStatus;

/**
 * FacebookAuth component manages user login.
 * 
 * You can add a listener and find out whether the user is logged in.
 * Also, you can ask Facebook to log the user in / out.
 * FacebookAuth does not provide a UI, you need to provide
 * that yourself, by using for example FacebookLoginButton.
 * 
 */
@ClientWidget(VFacebookAuth.class)
public class FacebookAuth extends AbstractComponent {
    
	public static interface LoginStatusListener {
		void loginStatusChanged(LoginStatus newStatus);
	}
	
	private LinkedList<LoginStatusListener> listeners = new LinkedList<LoginStatusListener>();
	
	public void addListener(LoginStatusListener listener) {
	    listeners.add(listener);
	}
	
	public void removeListener(LoginStatusListener listener) {
	    listeners.remove(listener);
	}
	
    private final String appId;
    
    private String permissions;
    
    private LoginStatus loginStatus = LoginStatus.UNKNOWN;
    
    /**
     * the client after initialization will execute 
     * "login", "logout",
     * or nothing (only checks the current login status).
     * Use null to signal nothing.
     */
    private String todo = null;
    
    private AuthResponse authResponse;

    /**
     * 
     * @param appId Facebook application ID
     */
    public FacebookAuth(String appId) {
        this.appId = appId;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public boolean isConnected() {
        return loginStatus == LoginStatus.CONNECTED;
    }
    
    /**
     * Starts the login process without requesting extra permissions.
     */
    public void login() {
        login("");
    }
    
    /**
     * As {@link #login()}
     * 
     * @param permissions optional string with comma delimited list of extended permissions
     */
    public void login(String permissions) {
        todo = "login";
        this.permissions = permissions;
        requestRepaint();
    }
	
	/**
	 * Asks the client to log the user out from Facebook.
	 */
	public void logout() {
	    todo = "logout";
        requestRepaint();
	}

    /**
     * Check it only if the login status is {@link LoginStatus#CONNECTED}.
     * 
     * @return authorisation data, or null
     */
    public AuthResponse getAuthResponse() {
        return authResponse;
    }
    
    @Override
    public void paintContent(PaintTarget target) throws PaintException {    
        super.paintContent(target);
        target.addAttribute("appid", appId);
        
        // send permissions first, then send login/logout
        if (permissions != null) {
            target.addVariable(this, "permissions", permissions);
        }
        
        if (todo != null) {
            target.addVariable(this, "todo", todo);
            todo = null;
        }
    }
	
	@Override
	public void changeVariables(Object source, Map<String,Object> variables) {
	    super.changeVariables(source, variables);
	    
	    if (variables.containsKey("loginstatus")) {
	        String sstatus = (String)variables.get("loginstatus");
	        
	        LoginStatus newLoginStatus = LoginStatus.valueOf(sstatus);
	        
	        if (newLoginStatus == LoginStatus.CONNECTED) {
	            String accessToken = (String)variables.get("accessToken");
	            int expiresIn = (Integer)variables.get("expiresIn");
	            String signedRequest = (String)variables.get("signedRequest");
	            String userID = (String)variables.get("userID");
	            
	            authResponse = new AuthResponse(accessToken, expiresIn, signedRequest, userID);
	        } else {
	            authResponse = null;
	        }
	        
	        if (newLoginStatus != loginStatus) {
	            loginStatus = newLoginStatus;
	            fireLoginStatusChange();
	        } else if (loginStatus == LoginStatus.CONNECTED) {
                // we handle it as if status is changed, because as login is
	            // requested again but the user is already logged in, the data
	            // i.e. accessToken, expiresIn, signedRequest can have been
	            // changed.
                fireLoginStatusChange();
	        }
        }
	    
	}

    private void fireLoginStatusChange() {
        for (LoginStatusListener listener : listeners) {
            listener.loginStatusChanged(loginStatus);
        }
    }
}
