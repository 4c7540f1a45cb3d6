/*
 * Declares the account operations as asynchronous calls: none returns a value, and each reports
 * through a CallBack whose type argument is the success value, such as Boolean for the checks and
 * logout, UserInfo for the profile and String for login, register and sendVerifyCode.
 */
package com.selnolix.account.api;

import com.selnolix.account.callback.CallBack;
import com.selnolix.account.data.UserInfo;

/**
 * The user-centre calls, as UUCWrapper uses them.
 */
public interface AccountApi {
    void checkLogin(CallBack<Boolean> callBack);

    void logout(CallBack<Boolean> callBack);

    void getUserInfo(CallBack<UserInfo> callBack);

    void login(String appId, String appSecret, CallBack<String> callBack);

    void register(String appId, String appSecret, String randomNum, CallBack<String> callBack);

    void sendVerifyCode(int type, CallBack<String> callBack);

    void verifyCode(int type, CallBack callBack);

    void bindThirdParty(int type, CallBack callBack);

    void refreshToken(CallBack callBack);
}
