package org.vaadin.facebookauth;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.ClientWidget;

import org.vaadin.facebookauth.gwt.client.VFacebookLikeButton;

/**
 * FacebookLikeButton requests the Facebook SDK to insert a Like button, 
 * which the user can click to like the specific page (given its URL).
 * 
 * <p>
 * Only the height is set, the width is left to the button itself.
 */
@ClientWidget(VFacebookLikeButton.class)
public class FacebookLikeButton extends AbstractComponent {
    
    private final String url;
    private final boolean send;
    
    public FacebookLikeButton() {
        this(null, false);
    }
    
    public FacebookLikeButton(String url) {
        this(url, false);
    }
    
    /**
     * 
     * @param url null means current page
     * @param sendButton whether to send the page to other users through Facebook
     */
    public FacebookLikeButton(String url, boolean sendButton) {
        this.url = url;
        this.send = sendButton;
        
        setHeight("35px");
    }
    
    @Override
    public void paintContent(PaintTarget target) throws PaintException {    
        super.paintContent(target);
        
        target.addVariable(this, "url", url);
        target.addVariable(this, "send", send);
    }
}
