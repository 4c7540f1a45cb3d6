/*
 * Stand-in for the user-centre account server (a sign-in service that cannot be had here). It
 * answers, from its own state, the endpoints that AccountApiImpl, CommonUtil and TokenInterceptor
 * call on account.service.example and account.example: QR login, user info, confidence keys, app
 * tokens, token expiry, refresh and logout. It issues and revokes its own tokens; a test's own
 * calls scan and confirm a QR login, register apps and expire tokens.
 *
 * The code's https URLs stay as written: the server runs on this machine as the HTTPS proxy that
 * OkHttp tunnels through (https.proxyHost / https.proxyPort), with a certificate for both host
 * names that it makes itself and puts in a trust store named by javax.net.ssl.trustStore.
 */
package com.selnolix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class AccountServer extends Dispatcher {
    public static final String SERVICE_HOST = "account.service.example";
    public static final String ACCOUNT_HOST = "account.example";
    /**
     * Tokens here never lapse with time: each token response reports this fixed expires_in, but a
     * token stops being live only through expire() or logout. Under OAuth 2.0, expires_in is the
     * token's lifetime in seconds.
     */
    private static final String EXPIRES_IN = "7200";

    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName(SERVICE_HOST)
            .addSubjectAlternativeName(ACCOUNT_HOST)
            .build();
    private final Gson gson = new Gson();
    private final List<String> requests = new ArrayList<>();

    /** Issued tokens by access token. */
    private final Map<String, Token> tokens = new HashMap<>();
    /** App secrets and confidence keys by app id. */
    private final Map<String, String> appSecrets = new HashMap<>();
    private final Map<String, String> confidenceKeys = new HashMap<>();
    /** QR logins by device serial. */
    private final Map<String, QrLogin> qrLogins = new HashMap<>();
    /** Set by a test: the expiry check answers 200 with no body. */
    private boolean expiryWithoutMessage;

    private static class Token {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        String appId;
        JsonObject user;
        boolean live = true;
    }

    private static class QrLogin {
        String code = UUID.randomUUID().toString();
        String type = "WAITING";
        Token token;
    }

    /** Starts the server and points this JVM's HTTPS proxy and trust store at it. */
    public void start() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("account-server", certificate.certificate());
        File trustFile = File.createTempFile("account-server", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        server.useHttps(serverCertificates.sslSocketFactory(), true);
        server.setDispatcher(this);
        server.start();
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    public void stop() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.shutdown();
    }

    /** Each request received, as "METHOD host path", tunnels left out. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized void addApp(String appId, String appSecret) {
        appSecrets.put(appId, appSecret);
    }

    /** The app's confidence key, made on first use. */
    public synchronized String confidenceKeyOf(String appId) {
        String key = confidenceKeys.get(appId);
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "");
            confidenceKeys.put(appId, key);
        }
        return key;
    }

    /** The app a live app token was issued to, else null. */
    public synchronized String appOf(String accessToken) {
        Token token = tokens.get(accessToken);
        return token != null && token.live ? token.appId : null;
    }

    public synchronized boolean isLive(String accessToken) {
        Token token = tokens.get(accessToken);
        return token != null && token.live;
    }

    /** The phone scans the device's QR code. */
    public synchronized void scanQrCode(String sn) {
        qrLogins.get(sn).type = "SCAN_QRCODE";
    }

    /** The phone confirms the login as this user: the server issues the user's token. */
    public synchronized void confirmLogin(String sn, String userId, String nickname, String avatar) {
        JsonObject user = new JsonObject();
        user.addProperty("id", userId);
        user.addProperty("nickname", nickname);
        user.addProperty("avatar", avatar);
        QrLogin login = qrLogins.get(sn);
        login.token = issue(null, user);
        login.type = "LOGIN";
    }

    /** The token runs out, as if its expires_in had passed. */
    public synchronized void expire(String accessToken) {
        tokens.get(accessToken).live = false;
    }

    /** From now on the expiry check answers 200 with an empty body. */
    public synchronized void answerExpiryWithoutMessage() {
        expiryWithoutMessage = true;
    }

    private Token issue(String appId, JsonObject user) {
        Token token = new Token();
        token.appId = appId;
        token.user = user;
        tokens.put(token.accessToken, token);
        return token;
    }

    private JsonObject tokenJson(Token token) {
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token.accessToken);
        json.addProperty("refresh_token", token.refreshToken);
        json.addProperty("expires_in", EXPIRES_IN);
        json.addProperty("token_type", "Bearer");
        return json;
    }

    @Override
    public MockResponse peek() {
        return tunnel();
    }

    private static MockResponse tunnel() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return tunnel();
        }
        String host = request.getHeader(":authority") != null ? request.getHeader(":authority") : request.getHeader("Host");
        host = host.replaceFirst(":\\d+$", "");
        String path = request.getPath().split("\\?")[0];
        requests.add(request.getMethod() + " " + host + " " + path);

        if (SERVICE_HOST.equals(host)) {
            if (path.equals("/api/qrcode/login")) {
                return qrCode(request);
            } else if (path.startsWith("/api/polling/")) {
                return polling(path.substring("/api/polling/".length()));
            } else if (path.equals("/api/info")) {
                Token token = bearer(request);
                return token == null ? unauthorized() : ok(token.user);
            } else if (path.equals("/api/confidence_key")) {
                return confidenceKey(body(request));
            } else if (path.equals("/oauth2/access_token")) {
                return applyToken(body(request));
            } else if (path.equals("/api/logout")) {
                return logout(request);
            }
        } else if (ACCOUNT_HOST.equals(host)) {
            if (path.equals("/api/expire")) {
                if (expiryWithoutMessage) {
                    return new MockResponse();
                }
                Token token = bearer(request);
                return token == null ? ok(message("401", "token expired")) : ok(message("0", "ok"));
            } else if (path.equals("/oauth2/access_token")) {
                return refreshToken(body(request));
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse qrCode(RecordedRequest request) {
        String sn = request.getRequestUrl().queryParameter("sn");
        if (isEmpty(sn) || isEmpty(request.getRequestUrl().queryParameter("app_id"))) {
            return badRequest("-3", "app_id and sn are required");
        }
        QrLogin login = new QrLogin();
        qrLogins.put(sn, login);
        JsonObject json = new JsonObject();
        json.addProperty("uri", "https://" + SERVICE_HOST + "/qr/" + login.code);
        return ok(json);
    }

    private MockResponse polling(String sn) {
        QrLogin login = qrLogins.get(sn);
        if (login == null) {
            return badRequest("-3", "no QR code for this device");
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", login.type);
        if (login.token != null) {
            json.add("data", tokenJson(login.token));
            qrLogins.remove(sn);
        }
        return ok(json);
    }

    private MockResponse confidenceKey(JsonObject body) {
        String appId = string(body, "app_id");
        if (!isEmpty(appId) && appSecrets.containsKey(appId) && appSecrets.get(appId).equals(string(body, "app_secret"))) {
            JsonObject json = new JsonObject();
            json.addProperty("key", confidenceKeyOf(appId));
            return ok(json);
        }
        return badRequest("207", "unknown app or wrong secret");
    }

    private MockResponse applyToken(JsonObject body) {
        if (!"apply_token".equals(string(body, "grant_type"))) {
            return badRequest("-3", "grant_type must be apply_token");
        }
        String appId = string(body, "app_id");
        if (isEmpty(appId) || !appSecrets.containsKey(appId) || !appSecrets.get(appId).equals(string(body, "app_secret"))) {
            return badRequest("207", "unknown app or wrong secret");
        }
        Token user = tokens.get(string(body, "access_token"));
        if (user == null || !user.live) {
            return unauthorized();
        }
        return ok(tokenJson(issue(appId, user.user)));
    }

    private MockResponse refreshToken(JsonObject body) {
        if (!"refresh_token".equals(string(body, "grant_type"))) {
            return badRequest("-3", "grant_type must be refresh_token");
        }
        for (Token old : new ArrayList<>(tokens.values())) {
            if (old.refreshToken.equals(string(body, "refresh_token"))) {
                tokens.remove(old.accessToken);
                return ok(tokenJson(issue(old.appId, old.user)));
            }
        }
        return badRequest("-3", "unknown refresh_token");
    }

    private MockResponse logout(RecordedRequest request) {
        Token token = bearer(request);
        if (token == null) {
            return unauthorized();
        }
        token.live = false;
        return ok(message("0", "ok"));
    }

    /** The live token named by "Authorization: Bearer ...", else null. */
    private Token bearer(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(authorization.substring("Bearer ".length()));
        return token != null && token.live ? token : null;
    }

    private JsonObject body(RecordedRequest request) {
        JsonObject json = gson.fromJson(request.getBody().readUtf8(), JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JsonObject message(String code, String text) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", text);
        return json;
    }

    private MockResponse ok(JsonObject json) {
        return new MockResponse().setBody(gson.toJson(json));
    }

    private MockResponse badRequest(String code, String text) {
        return new MockResponse().setResponseCode(400).setBody(gson.toJson(message(code, text)));
    }

    private MockResponse unauthorized() {
        return new MockResponse().setResponseCode(401).setBody(gson.toJson(message("401", "invalid token")));
    }
}
