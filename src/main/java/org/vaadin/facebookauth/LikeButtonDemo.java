package org.vaadin.facebookauth;

import com.vaadin.Application;
import com.vaadin.ui.Window;

public class LikeButtonDemo extends Application {

    public void init() {
        final Window win = new Window("Facebook Like Demo");
        setMainWindow(win);
        
        // loads the Facebook SDK that the Like buttons wait for
        win.addComponent(new FacebookAuth("FACEBOOK_APP_ID_LOCALHOST"));

        win.addComponent(new FacebookLikeButton());
        win.addComponent(new FacebookLikeButton("https://vaadin.com/", true));
    }

}
