/*
 * Tests AccountHttp directly against AccountServer. It covers how requests are answered without
 * network or authorisation, and how a server error is split into HTTP and business codes. It also
 * covers how an expired token is refreshed and the request repeated, when a token counts as
 * overdue, and which CAs SslUtil trusts.
 */
package com.selnolix.account.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selnolix.TestState;
import com.selnolix.account.Calls;
import com.selnolix.account.storage.AccountStore;
import com.selnolix.account.utils.CommonUtil;
import com.selnolix.account.wrapper.UUCWrapper;
import com.selnolix.standin.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class AccountHttpTest {
    /**
     * A GET to this url needs the user's token, so it exercises both the authorisation check and
     * the refresh path.
     */
    private static final String INFO = "https://account.service.example/api/info";
    private final AccountServer server = new AccountServer();
    private Context context;
    private AccountHttp http;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        server.start();
        context = RuntimeEnvironment.getApplication();
        http = AccountHttp.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void offlineAndUnauthorisedCallsNeverReachTheServer() throws Exception {
        NetResult noAuth = http.get(INFO, new HashMap<String, String>());
        // Without an Authorization header the result is built locally: code -1, with 216 as both
        // business code and message.
        assertEquals(Arrays.asList("-1", "216", "216"), Arrays.asList(noAuth.getCode(), noAuth.getBusinessCode(), noAuth.getMessage()));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the connectivity check fail, so even a request that
        // needs no token is stopped with -4.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetResult offline = http.post("https://account.service.example/api/confidence_key", "{}");
        assertEquals(Arrays.asList("-1", "-4", "-4"), Arrays.asList(offline.getCode(), offline.getBusinessCode(), offline.getMessage()));
        // Neither call may leave a trace in the server's request log.
        assertEquals(Collections.emptyList(), server.requests());
    }

    @Test
    public void aBadRequestAnswersItsBusinessCodeAndMessage() throws Exception {
        NetResult result = http.post("https://account.service.example/api/confidence_key", "{\"app_id\":\"nobody\"}");
        // 400 is the HTTP status, while 207 and the text are the server's own code and message.
        assertEquals("400", result.getCode());
        assertEquals("207", result.getBusinessCode());
        assertEquals("unknown app or wrong secret", result.getMessage());
        assertFalse(http.isSuccess(result));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheRequestRetried() throws Exception {
        UUCWrapper wrapper = UUCWrapper.getInstance(context);
        wrapper.init(new Calls<Boolean>());
        Calls.signIn(wrapper, server);
        String oldToken = AccountStore.getInstance(context).getAccessToken().getAccess_token();
        server.expire(oldToken);
        // Only requests after this point are compared, so the sign-in traffic is left out.
        int before = server.requests().size();

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + oldToken);
        NetResult result = http.get(INFO, headers);

        assertEquals("200", result.getCode());
        assertTrue(result.getMessage().contains("\"nickname\":\"Li\""));
        // Exactly one refresh POST, to the token host, sits between the failed GET and its single
        // retry.
        assertEquals(Arrays.asList("GET account.service.example /api/info",
                "POST account.example /oauth2/access_token", "GET account.service.example /api/info"),
                server.requests().subList(before, server.requests().size()));
        String newToken = AccountStore.getInstance(context).getAccessToken().getAccess_token();
        // The refreshed token replaces the old one in the store and is live on the server.
        assertNotEquals(oldToken, newToken);
        assertTrue(server.isLive(newToken));
    }

    @Test
    public void aTokenIsOverdueOnceItsLifetimeHasPassed() throws Exception {
        long now = System.currentTimeMillis();
        Calls<Boolean> expired = new Calls<>();
        // With a 3600 s lifetime, a token started 3601 s ago is overdue and one started 60 s ago
        // is not; the answer comes through the callback.
        CommonUtil.INSTANCE.isTimeNotOverdue(context, expired, now - 3601_000L, "3600");
        assertFalse(expired.result());

        Calls<Boolean> live = new Calls<>();
        CommonUtil.INSTANCE.isTimeNotOverdue(context, live, now - 60_000L, "3600");
        assertTrue(live.result());
    }

    @Test
    public void aCaGivenToSslUtilIsTrustedAfterTheSystemStore() throws Exception {
        HeldCertificate ownCa = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate server = new HeldCertificate.Builder().signedBy(ownCa)
                .addSubjectAlternativeName("account.service.example").build();
        // The chain lists the leaf first and its issuing CA after it, as a TLS server presents it.
        X509Certificate[] chain = {server.certificate(), ownCa.certificate()};
        InputStream ca = new ByteArrayInputStream(ownCa.certificatePem().getBytes("UTF-8"));

        // Must pass: the extra CA stream adds this CA to what the trust manager accepts.
        SslUtil.createSslConfig(new InputStream[]{ca}, null, null).trustManager.checkServerTrusted(chain, "RSA");
        try {
            // With no CA streams only the system store is used, which lacks this freshly made CA,
            // so the check must throw.
            SslUtil.createSslConfig(null, null, null).trustManager.checkServerTrusted(chain, "RSA");
            fail("the system store alone must not trust a CA it does not hold");
        } catch (CertificateException expected) {
        }
    }
}
