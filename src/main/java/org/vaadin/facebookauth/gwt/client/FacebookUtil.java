package org.vaadin.facebookauth.gwt.client;

import com.google.gwt.core.client.JsArrayMixed;
import com.google.gwt.dom.client.Element;

import java.util.LinkedList;

class FacebookUtil {
    
    private static LinkedList<InitListener> initListeners = new LinkedList<FacebookUtil.InitListener>();
    
    private static LinkedList<LoginListener> loginListeners = new LinkedList<LoginListener>();
    
    public static interface InitListener {
        public void initFinished(boolean success);
    }
    
    public static interface LoginListener {
        public void connected(AuthResponseObject connection);
        
        public void notAuthorized();
        
        public void notLoggedIn();
    }
    
    private enum InitStatus {
        NOT_STARTED, INITIALIZING, INITIALIZED, FAILURE;
    }
    
    private static InitStatus sdkInitStatus = InitStatus.NOT_STARTED;
    
    /**
     * 
     * @param listener is called if the SDK has been or will be initialized (requires call to initializeSDK).
     * If there was no attempt to initialize the SDK, then you will never be informed - make sure not to rely on
     * the init listener being called.
     */
    public static void waitForSDKInitialized(InitListener listener) {
        switch (sdkInitStatus) {
        case INITIALIZED:
            listener.initFinished(true);
            break;
        case INITIALIZING:
            // fall through
        case NOT_STARTED:
            initListeners.add(listener);
            break;
        case FAILURE:
            listener.initFinished(false);
            break;
        }
    }
    
    public static void makeSureSDKInitialized(String appId, InitListener listener) {
        switch (sdkInitStatus) {
        case INITIALIZED:
            listener.initFinished(true);
            break;
        case NOT_STARTED:
            initListeners.add(listener);
            initializeSDK(appId);
            break;
        case INITIALIZING:
            initListeners.add(listener);
            break;
        case FAILURE:
            listener.initFinished(false);
            break;
        }
    }

    /**
     * initFinished event (only) is called.
     */
    private static native void initializeSDK(String appId) /*-{
        // set initializing now, in case methods are called before asynchronous
        // SDK initialization is finished.
        @org.vaadin.facebookauth.gwt.client.FacebookUtil::sdkInitStatus =
                @org.vaadin.facebookauth.gwt.client.FacebookUtil.InitStatus::INITIALIZING;
        $wnd.fbAsyncInit = function() {
            $wnd.FB.init({
                appId      : appId,
                status     : true, // check login status
                cookie     : false, // enable cookies to allow the server to access the session
                xfbml      : false  // parse XFBML
            });
            
            @org.vaadin.facebookauth.gwt.client.FacebookUtil::initializationFinished(Z)(true);
        };
        
        // Load the SDK asynchronously
        (function(d, s, id) {
            var js, fjs = d.getElementsByTagName(s)[0];
            if (d.getElementById(id)) {
                @org.vaadin.facebookauth.gwt.client.FacebookUtil::initializationFinished(Z)(true);
                return;
            }
            js = d.createElement(s); js.id = id;
            js.src = "//connect.facebook.net/en_US/all.js";
            js['onerror'] = function() {
                @org.vaadin.facebookauth.gwt.client.FacebookUtil::initializationFinished(Z)(false);
            };
            fjs.parentNode.insertBefore(js, fjs);
        } ($doc, 'script', 'facebook-jssdk'));
    }-*/;

    /**
     * Link FacebookAuth with the callbacks from Facebook.
     */
    public static void registerLoginListener(LoginListener listener) {
    	loginListeners.add(listener);
    }
    
    public static void unregisterLoginListener(LoginListener listener) {
    	loginListeners.remove(listener);
    }
    
    private static void initializationFinished(boolean success) {
        sdkInitStatus = success ? InitStatus.INITIALIZED : InitStatus.FAILURE;
        fireInitialized();
    }
    
    private static void fireInitialized() {
        for (InitListener li : initListeners) {
            li.initFinished(sdkInitStatus == InitStatus.INITIALIZED);
        }
    }
    
    /**
     * Creates a Facebook login button inside the given parent.
     * 
     * @param parent which to assign the button to
     * @param permissions comma-separated permissions to request
     */
    public static native Element createLoginButton(Element parent, String permissions) /*-{
        var loginButton = $wnd.document.createElement("div");
        parent.appendChild(loginButton);
        
        loginButton.setAttribute("data-scope", permissions); 
    
        loginButton.setAttribute("class", "fb-login-button");
        
        loginButton.setAttribute("data-autologoutlink", "true");
        
        $wnd.FB.XFBML.parse(loginButton);
        return loginButton;
    }-*/;
    
    /**
     * Creates a Facebook Like button inside the given parent.
     *  
     * @param parent which to assign the button to
     * @param url or null for the actual page
     * @param sendButton
     */
    public static native Element createLikeButton(Element parent, String url, boolean sendButton) /*-{
        var button = $wnd.document.createElement("div");
        parent.appendChild(button);
        button.setAttribute("class", "fb-like");
        
        if (url) {
            button.setAttribute("data-href", url);
        }
        
        // this means, whether to send the page to the user's friends
        button.setAttribute("data-send", sendButton ? "true" : "false");
        button.setAttribute("data-layout", "button_count"); // not the wide facepile one
    
        $wnd.FB.XFBML.parse(button);
        return button;
    }-*/;
    
    public static native void parseXFBML() /*-{
    	$wnd.FB.XFBML.parse();
	}-*/;
    
    public static native void parseXFBML(Element element) /*-{
    	$wnd.FB.XFBML.parse(element);
	}-*/;
    
    /**
     * Should be called only ONCE, when the application starts.
     * It is used by Facebook to run its scripts and show its dialogue windows.
     * 
     * @return the element inside which FB injects stuff.
     */
    public static native Element createFBRoot() /*-{
        var fbRoot = $wnd.document.getElementById("fb-root");
        if (fbRoot == null) {
            fbRoot = $wnd.document.createElement("div");
            fbRoot.setAttribute("id", "fb-root");
            $wnd.document.body.appendChild(fbRoot);
        }
        return fbRoot;
    }-*/;
    
    /**
     * Opens login dialogue.
     * <p>
     * If the user is not logged into Facebook, a login dialogue window appears.
     * If the user is logged in, but has not given permission for this application,
     * a small dialogue shows up to allow that.
     * 
     * The registered login listeners are notified of the result.
     * 
     * @param permissions
     * 
     * @return this, for chaining
     */
	public static native FacebookUtil login(String permissions) /*-{
		$wnd.FB.login(function(response) {
		    @org.vaadin.facebookauth.gwt.client.FacebookUtil::fireLoginStatusChange(Ljava/lang/String;Lorg/vaadin/facebookauth/gwt/client/AuthResponseObject;)(response.status, response.authResponse);
		}, {scope: permissions});
		
		return this;
	}-*/;
	
	/**
	 * Logs the user out from Facebook and notifies the registered login listeners.
	 */
	public static native FacebookUtil logout() /*-{
		$wnd.FB.logout(function(response) {
		    @org.vaadin.facebookauth.gwt.client.FacebookUtil::fireLoginStatusChange(Ljava/lang/String;Lorg/vaadin/facebookauth/gwt/client/AuthResponseObject;)(response.status, response.authResponse);
		});
		
		return this;
	}-*/;
	
	public static native boolean initialized() /*-{
		return $wnd.FB != null;
	}-*/;
	
	public static void checkLoggedIn() {
		checkLoggedInJSNI();
	}
	
	private static native JsArrayMixed checkLoggedInJSNI() /*-{
		$wnd.FB.getLoginStatus(function(response) {
			@org.vaadin.facebookauth.gwt.client.FacebookUtil::fireLoginStatusChange(Ljava/lang/String;Lorg/vaadin/facebookauth/gwt/client/AuthResponseObject;)(response.status, response.authResponse);
		});		
	}-*/;
	
    private static void fireLoginStatusChange(String status, AuthResponseObject auth) {
    	if ("connected".equals(status)) {
    		for (LoginListener li : loginListeners) {
    			li.connected(auth);
    		}
    		
    	} else if ("not_authorized".equals(status)) {
    		for (LoginListener li : loginListeners) {
        		li.notAuthorized();
    		}
    		
    	} else {
    		for (LoginListener li : loginListeners) {
	    		li.notLoggedIn();
    		}
    	}
    }
    
}
