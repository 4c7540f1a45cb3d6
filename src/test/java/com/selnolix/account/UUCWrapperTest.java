/*
 * Tests UUCWrapper against a local AccountServer. Each test starts from reset state, with a
 * running server and an initialised wrapper. It drives account calls through Calls, then checks
 * both the callbacks and what ended up in AccountStore or on the server.
 */
package com.selnolix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnolix.TestState;
import com.selnolix.account.data.AccessToken;
import com.selnolix.account.data.UserInfo;
import com.selnolix.account.storage.AccountStore;
import com.selnolix.account.wrapper.UUCWrapper;
import com.selnolix.standin.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UUCWrapperTest {
    private final AccountServer server = new AccountServer();
    private Context context;
    private UUCWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        // Reset must come before getInstance, or the wrapper left by an earlier test would be
        // reused.
        TestState.reset();
        server.start();
        context = RuntimeEnvironment.getApplication();
        wrapper = UUCWrapper.getInstance(context);
        Calls<Boolean> init = new Calls<>();
        wrapper.init(init);
        // Every test depends on init answering true; a false or missing answer stops the test
        // here.
        assertTrue(init.result());
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the login poller first keeps it from polling a server that is about to stop.
        wrapper.cancelUserLoginListener();
        server.stop();
    }

    /**
     * A fresh AccountStore reads the same preferences, so this sees whatever the wrapper saved.
     */
    private AccessToken storedToken() {
        return AccountStore.getInstance(context).getAccessToken();
    }

    @Test
    public void qrLoginStoresTheTokenAndTheUser() throws Exception {
        Calls<String> url = new Calls<>();
        wrapper.getLoginQRCodeUrl(url);
        // The assert message is the returned url itself, so a failure shows what came back.
        assertTrue(url.result(), url.result().startsWith("https://account.service.example/qr/"));

        Calls<String> login = new Calls<>();
        // The listener is set before the scan, so it sees both events in order: SCAN_QRCODE first,
        // then LOGIN.
        wrapper.setUserLoginListener(login);
        server.scanQrCode("TV0042");
        assertEquals("SCAN_QRCODE", login.await(1).completed.get(0));
        server.confirmLogin("TV0042", "7", "Li", "http://img.example/li.png");
        assertEquals("LOGIN", login.await(2).completed.get(1));

        // A successful login must leave a token the server still accepts, plus the profile that
        // was confirmed.
        assertTrue(server.isLive(storedToken().getAccess_token()));
        UserInfo user = AccountStore.getInstance(context).getUserInfo();
        assertEquals("7", user.getOpenId());
        assertEquals("Li", user.getNickname());
        assertEquals("http://img.example/li.png", user.getAvatar());
    }

    @Test
    public void cancelUserLoginListenerStopsThePolling() throws Exception {
        Calls<String> url = new Calls<>();
        wrapper.getLoginQRCodeUrl(url);
        url.result();
        wrapper.setUserLoginListener(new Calls<String>());
        // Busy-waits until the poller has made its first request, so cancelling happens after
        // polling has begun.
        while (countPolls() == 0) {
            Thread.sleep(10);
        }
        // the poller waits 3 s between polls: none may follow once it is cancelled
        wrapper.cancelUserLoginListener();
        Thread.sleep(4000);
        assertEquals(1, countPolls());
    }

    /**
     * Counts logged requests by their method, host and path prefix, the form in which the server
     * records each request.
     */
    private int countPolls() {
        int polls = 0;
        for (String request : server.requests()) {
            polls += request.startsWith("GET account.service.example /api/polling/") ? 1 : 0;
        }
        return polls;
    }

    @Test
    public void isUserLoginFollowsTheStoredTokenOnTheServer() throws Exception {
        Calls<Boolean> signedOut = new Calls<>();
        wrapper.isUserLogin(signedOut);
        assertFalse(signedOut.result());

        Calls.signIn(wrapper, server);
        Calls<Boolean> signedIn = new Calls<>();
        wrapper.isUserLogin(signedIn);
        assertTrue(signedIn.result());

        // Expiring the token on the server alone must turn the answer false, so isUserLogin
        // consults the server rather than just the stored token.
        server.expire(storedToken().getAccess_token());
        Calls<Boolean> revoked = new Calls<>();
        wrapper.isUserLogin(revoked);
        assertFalse(revoked.result());

        // An expiry reply that lacks a message text must still count as signed out.
        server.answerExpiryWithoutMessage();
        Calls<Boolean> noMessage = new Calls<>();
        wrapper.isUserLogin(noMessage);
        assertFalse(noMessage.result());
    }

    @Test
    public void getUserInfoAnswersTheStoredUserOr216() throws Exception {
        Calls<UserInfo> signedOut = new Calls<>();
        wrapper.getUserInfo(signedOut);
        // Signed out, the call completes with null and reports an error whose JSON carries code
        // 216.
        assertNull(signedOut.result());
        assertTrue(signedOut.errors.get(0), signedOut.errors.get(0).contains("\"code\":\"216\""));

        Calls.signIn(wrapper, server);
        Calls<UserInfo> signedIn = new Calls<>();
        wrapper.getUserInfo(signedIn);
        assertEquals("Li", signedIn.result().getNickname());
    }

    @Test
    public void getAccessTokenAnswersATokenForTheApp() throws Exception {
        server.addApp("app1", "secret1");
        Calls<String> signedOut = new Calls<>();
        wrapper.getAccessToken("app1", "secret1", signedOut);
        // Before sign-in the token request fails with 216, like the profile request.
        assertNull(signedOut.result());
        assertTrue(signedOut.errors.get(0).contains("\"code\":\"216\""));

        Calls.signIn(wrapper, server);
        Calls<String> token = new Calls<>();
        wrapper.getAccessToken("app1", "secret1", token);
        // The returned token must belong to the app whose id and secret were given.
        assertEquals("app1", server.appOf(token.result()));

        Calls<String> noSecret = new Calls<>();
        wrapper.getAccessToken("app1", "", noSecret);
        assertNull(noSecret.result());
        assertTrue(noSecret.errors.get(0).contains("\"code\":\"-3\""));

        server.expire(storedToken().getAccess_token());
        Calls<String> expired = new Calls<>();
        wrapper.getAccessToken("app1", "secret1", expired);
        assertNull(expired.result());
        assertTrue(expired.errors.get(0).contains("\"code\":\"401\""));
    }

    @Test
    public void getSignKeyIsTheMd5OfTheRandomNumberAndTheAppsKey() throws Exception {
        server.addApp("app1", "secret1");
        Calls<String> sign = new Calls<>();
        wrapper.getSignKey("app1", "secret1", "20261216", sign);
        // The expected sign key is the upper-case hex MD5 of the random number followed by the
        // app's confidence key, computed here independently.
        assertEquals(md5("20261216" + server.confidenceKeyOf("app1")), sign.result());

        Calls<String> wrongSecret = new Calls<>();
        wrapper.getSignKey("app1", "nope", "20261216", wrongSecret);
        assertNull(wrongSecret.result());
        // A wrong secret yields code 207, the same code AccountHttpTest gets for an unknown app.
        assertTrue(wrongSecret.errors.get(0).contains("\"code\":\"207\""));
    }

    /**
     * Same digest format as Signature: UTF-8 bytes, two upper-case hex digits per byte.
     */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void logoutRevokesTheTokenAndClearsTheStore() throws Exception {
        Calls.signIn(wrapper, server);
        String token = storedToken().getAccess_token();

        Calls<String> logout = new Calls<>();
        wrapper.logout(logout);
        // Logout completes with the server's reply text, which must carry code 0.
        assertTrue(logout.result().contains("\"code\":\"0\""));
        assertFalse(server.isLive(token));
        assertNull(storedToken());
        assertNull(AccountStore.getInstance(context).getUserInfo());

        Calls<Boolean> clean = new Calls<>();
        wrapper.clean(clean);
        assertTrue(clean.result());
        // After clean, getInstance must build a new wrapper instead of handing back this one.
        assertFalse(wrapper == UUCWrapper.getInstance(context));
    }
}
