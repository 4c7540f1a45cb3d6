/*
 * Singleton front end that forwards each account request to an AccountApi, except the login check,
 * which goes through CommonUtil. init must run first with a non-null callback, since only it
 * creates the AccountApiImpl that the other forwarding methods use.
 */
package com.selnolix.account.wrapper;

import android.content.Context;

import com.selnolix.account.api.AccountApiImpl;
import com.selnolix.account.callback.CallBack;
import com.selnolix.account.data.UserInfo;
import com.selnolix.account.utils.CommonUtil;
import com.selnolix.account.utils.TraceLog;

public class UUCWrapper extends AbsWrapper {
    private UUCWrapper(Context ctx) {
        super(ctx);
    }

    /**
     * Double-checked creation keeps the context from the first call, and later contexts are
     * ignored until clean clears the instance.
     */
    public static UUCWrapper getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (UUCWrapper.class) {
                if (sInstance == null) {
                    sInstance = new UUCWrapper(ctx);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init(CallBack<Boolean> callBack) {
        if (callBack != null) {
            mKKAccountManager = new AccountApiImpl(mContext);
            mKKAccountManager.checkLogin(callBack);
        }
    }

    @Override
    public void clean(CallBack<Boolean> callBack) {
        // Clearing the shared instance makes the next getInstance build a fresh wrapper, which
        // again needs init. The logout below still uses this object's API.
        sInstance = null;
        if (callBack != null) {
            mKKAccountManager.logout(callBack);
        }
    }

    public void isUserLogin(CallBack<Boolean> callBack) {
        if (callBack != null) {
            CommonUtil.INSTANCE.isUserLogin(mContext, callBack);
        }
    }

    public void getUserInfo(CallBack<UserInfo> callBack) {
        if (callBack != null) {
            mKKAccountManager.getUserInfo(callBack);
        }
    }

    /**
     * Forwards to sendVerifyCode with argument 0, and setUserLoginListener forwards to verifyCode
     * with 0. Like most methods here, a null callback skips the request.
     */
    public void getLoginQRCodeUrl(CallBack<String> callBack) {
        if (callBack != null) {
            mKKAccountManager.sendVerifyCode(0, callBack);
        }
    }

    public void setUserLoginListener(CallBack<String> callBack) {
        if (callBack != null) {
            mKKAccountManager.verifyCode(0, callBack);
        }
    }

    public void cancelUserLoginListener() {
        mKKAccountManager.bindThirdParty(0, null);
    }

    public void getAccessToken(String appId, String appSecret, CallBack<String> callBack) {
        TraceLog.logInfo("appId:" + appId);

        if (callBack != null) {
            mKKAccountManager.login(appId, appSecret, callBack);
        }
    }

    public void getSignKey(String appId, String appSecret, String randomNum, CallBack<String> callBack) {
        TraceLog.logInfo("appId:" + appId + " randomNum:" + randomNum);

        if (callBack != null) {
            mKKAccountManager.register(appId, appSecret, randomNum, callBack);
        }
    }

    /**
     * Forwards to refreshToken, passing the callback through unchanged.
     */
    public void logout(CallBack<String> callBack) {
        if (callBack != null) {
            mKKAccountManager.refreshToken(callBack);
        }
    }
}
