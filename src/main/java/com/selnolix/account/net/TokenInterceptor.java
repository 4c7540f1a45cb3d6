/*
 * Retries a request once with a new access token when the server answers 401. It posts the stored
 * refresh token, with app and device fields, to the token endpoint through AccountHttp. It then
 * saves the returned token and resends the original request with a fresh Authorization header. If
 * any step fails, the original 401 response is returned.
 */
package com.selnolix.account.net;

import android.content.Context;

import com.google.gson.Gson;
import com.selnolix.account.data.AccessToken;
import com.selnolix.account.storage.AccountStore;
import com.selnolix.account.utils.CommonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private final int HTTP_UNAUTHORIZED = 401;
    private Context context;

    public TokenInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.code() == HTTP_UNAUTHORIZED) {
            //refresh auth token
            AccessToken accessToken = refreshAccessToken();

            //retry with the refreshed token
            if (accessToken != null) {
                // header() replaces any existing Authorization value with the token type, a space
                // and the token, for example Bearer abc.
                Request refreshRequest = request.newBuilder()
                        .header("Authorization", String.format("%s %s",
                                accessToken.getToken_type(), accessToken.getAccess_token()))
                        .build();
                // OkHttp rejects a second proceed while the first response's body is still open,
                // so the body is closed before the retry.
                response.body().close();
                return chain.proceed(refreshRequest);
            }
        }

        // Responses other than 401, and 401s whose refresh failed, pass through unchanged.
        return response;
    }

    private AccessToken refreshAccessToken() {
        try {
            AccessToken oldAccessToken = AccountStore.getInstance(context).getAccessToken();

            // With no stored token there is nothing to refresh, so the 401 stands.
            if (oldAccessToken == null) {
                return null;
            }

            Map<String, String> tokenParams = new HashMap<String, String>();

            String refreshToken = oldAccessToken.getRefresh_token();
            tokenParams.put("app_id", "YOUR_APP_ID");
            tokenParams.put("app_secret", "YOUR_APP_SECRET");
            tokenParams.put("grant_type", "refresh_token");
            tokenParams.put("refresh_token", refreshToken);
            tokenParams.put("sn", CommonUtil.INSTANCE.getDeviceId(context));

            Gson gson = new Gson();
            NetResult result = AccountHttp.getInstance(context).post("https://account.example/oauth2/access_token", gson.toJson(tokenParams));
            if (result == null) {
                return null;
            }

            String accessTokenJSON = result.getMessage();
            // Checked before parsing so that an error body is never stored as a token.
            if (!AccountHttp.getInstance(context).isSuccess(result)) {
                return null;
            }

            AccessToken accessToken = gson.fromJson(accessTokenJSON, AccessToken.class);
            // Saved before returning so that later requests read the new token from the store.
            AccountStore.getInstance(context).saveAccessToken(accessToken);
            return accessToken;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
