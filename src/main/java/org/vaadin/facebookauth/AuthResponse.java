package org.vaadin.facebookauth;

public class AuthResponse {
    /**
     * the access token for the current session
     */
    public final String accessToken;
    
    /**
     * the amount of time until the access token expires, in seconds
     */
    public final int expiresIn;
    
    /**
     * A signed parameter that contains information about the person using the app.
     */
    public final String signedRequest;
    
    /**
     * the id of the user
     */
    public final String userID;

    public AuthResponse(String accessToken, int expiresIn, String signedRequest, String userID) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.signedRequest = signedRequest;
        this.userID = userID;
    }
    
    @Override
    public String toString() {
        return "{accessToken=" + accessToken + ", expiresIn=" + expiresIn + ", signedRequest=" + signedRequest + ", userId=" + userID + "}";
    }
}
