/*
 * Unit-tests FacebookAuth without a browser by playing the client side. receive builds the
 * variable map the client would send and hands it to changeVariables, a listener registered for
 * every test records each status it is told, and paint captures what paintContent writes through a
 * proxy PaintTarget. The tests show that CONNECTED is told on every receipt while other statuses
 * are told only on change and clear the auth response, and that login and logout commands are
 * painted once, after appid and permissions.
 */
package org.vaadin.facebookauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.vaadin.facebookauth.gwt.shared.LoginStatus;

import com.vaadin.terminal.PaintTarget;

public class FacebookAuthTest {

    /**
     * JUnit makes a new test object for each test, so every test gets its own instance and an
     * empty list of heard statuses.
     */
    private final FacebookAuth fb = new FacebookAuth("APP");

    private final List<LoginStatus> heard = new ArrayList<LoginStatus>();

    {
        fb.addListener(new FacebookAuth.LoginStatusListener() {
            @Override
            public void loginStatusChanged(LoginStatus newStatus) {
                heard.add(newStatus);
            }
        });
    }

    /**
     * With no extra arguments only loginstatus is sent; otherwise the first four are taken as
     * access token, expiry, signed request and user id, in that order.
     */
    private void receive(String status, Object... authResponse) {
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("loginstatus", status);
        if (authResponse.length > 0) {
            variables.put("accessToken", authResponse[0]);
            variables.put("expiresIn", authResponse[1]);
            variables.put("signedRequest", authResponse[2]);
            variables.put("userID", authResponse[3]);
        }
        fb.changeVariables(fb, variables);
    }

    /** What paintContent sends, as "name=value" in the order sent. */
    private List<String> paint() throws Exception {
        final List<String> sent = new ArrayList<String>();
        fb.paintContent((PaintTarget) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { PaintTarget.class }, (proxy, method, args) -> {
                    sent.add(args[args.length - 2] + "=" + args[args.length - 1]);
                    return null;
                }));
        return sent;
    }

    @Test
    public void connectedBuildsTheAuthResponseAndTellsTheListenersEachTime() {
        receive("CONNECTED", "token1", 3600, "signed1", "alice");
        receive("CONNECTED", "token2", 3500, "signed2", "alice");

        // Two CONNECTED receipts in a row give two notifications, and the second one's fields
        // replace the first's.
        assertEquals(Arrays.asList(LoginStatus.CONNECTED, LoginStatus.CONNECTED), heard);
        assertEquals(LoginStatus.CONNECTED, fb.getLoginStatus());
        AuthResponse auth = fb.getAuthResponse();
        assertEquals("token2", auth.accessToken);
        assertEquals(3500, auth.expiresIn);
        assertEquals("signed2", auth.signedRequest);
        assertEquals("alice", auth.userID);
    }

    @Test
    public void anotherStatusClearsTheAuthResponseAndIsToldOnce() {
        receive("CONNECTED", "token", 3600, "signed", "alice");
        receive("LOGGED_OUT");
        receive("LOGGED_OUT");
        receive("NOT_AUTHORIZED");

        // The repeated LOGGED_OUT adds nothing, so four receipts give three notifications.
        assertEquals(Arrays.asList(LoginStatus.CONNECTED, LoginStatus.LOGGED_OUT, LoginStatus.NOT_AUTHORIZED), heard);
        assertNull(fb.getAuthResponse());
    }

    @Test
    public void paintSendsTheAppIdAndPermissionsBeforeEachCommandOnce() throws Exception {
        // Before any login no permissions are painted.
        assertEquals(Arrays.asList("appid=APP"), paint());

        fb.login("email,user_photos");
        assertEquals(Arrays.asList("appid=APP", "permissions=email,user_photos", "todo=login"), paint());
        assertEquals(Arrays.asList("appid=APP", "permissions=email,user_photos"), paint());

        fb.logout();
        // Permissions set by login are still painted after logout.
        assertEquals(Arrays.asList("appid=APP", "permissions=email,user_photos", "todo=logout"), paint());
        assertEquals(Arrays.asList("appid=APP", "permissions=email,user_photos"), paint());
    }
}
