/*
 * Base for account wrappers. It holds the Android context given at construction, the account API
 * instance the subclass works through, and a static slot shared by the singleton subclass.
 */
package com.selnolix.account.wrapper;

import android.content.Context;

import com.selnolix.account.api.AccountApi;
import com.selnolix.account.callback.CallBack;

public abstract class AbsWrapper {
    protected Context mContext;
    protected static UUCWrapper sInstance;
    protected AccountApi mKKAccountManager;

    public AbsWrapper(Context ctx) {
        mContext = ctx;
    }

    public AccountApi getKKAccountManager() {
        return mKKAccountManager;
    }

    public void setKKAccountManager(AccountApi kkAccountManager) {
        mKKAccountManager = kkAccountManager;
    }

    public abstract void init(CallBack<Boolean> callBack);

    public abstract void clean(CallBack<Boolean> callBack);
}
