/*
 * Persists the current token and profile under two keys of one private preferences file. Each is
 * written by Gson as a JSON string and parsed back on read. Clearing one key leaves the other
 * untouched.
 */
package com.selnolix.account.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.selnolix.account.data.AccessToken;
import com.selnolix.account.data.UserInfo;

/**
 * Keeps the signed-in user's token and profile as Gson JSON in SharedPreferences, so they outlive
 * the process. A getter answers null when nothing is stored.
 */
public class AccountStore {
    private static final String PREFS_NAME = "selnolix_account";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_INFO = "user_info";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private AccountStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Makes a new object on every call, but all of them wrap the same preferences file, so a value
     * saved through one is read through any other.
     */
    public static AccountStore getInstance(Context context) {
        return new AccountStore(context);
    }

    public void saveAccessToken(AccessToken accessToken) {
        save(KEY_ACCESS_TOKEN, accessToken);
    }

    public AccessToken getAccessToken() {
        return read(KEY_ACCESS_TOKEN, AccessToken.class);
    }

    public void clearAccessToken() {
        preferences.edit().remove(KEY_ACCESS_TOKEN).apply();
    }

    public void saveUserInfo(UserInfo userInfo) {
        save(KEY_USER_INFO, userInfo);
    }

    public UserInfo getUserInfo() {
        return read(KEY_USER_INFO, UserInfo.class);
    }

    public void clearUserInfo() {
        preferences.edit().remove(KEY_USER_INFO).apply();
    }

    private void save(String key, Object value) {
        // apply makes the value visible to reads at once and writes it to disk in the background;
        // saving null stores the JSON text null, which reads back as null.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }
}
