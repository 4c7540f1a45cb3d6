/*
 * Resets process-wide state before each test by reflection. It nulls the HTTP singleton and the
 * cached device id, has the wrapper clean itself, and sets the device serial that the library will
 * read next.
 */
package com.selnolix;

import com.selnolix.account.net.AccountHttp;
import com.selnolix.account.utils.CommonUtil;
import com.selnolix.account.wrapper.UUCWrapper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application, while the library's singletons live on in the
 * JVM: this drops them, so each test starts as a new process would, on a TV whose serial is
 * TV0042_A1 (device id TV0042).
 */
public final class TestState {
    private TestState() {
    }

    public static void reset() throws Exception {
        // A null owner sets a static field; for CommonUtil the field belongs to its INSTANCE
        // object.
        clear(AccountHttp.class, null, "instance");
        clear(CommonUtil.class, CommonUtil.INSTANCE, "mDeviceId");
        UUCWrapper.getInstance(RuntimeEnvironment.getApplication()).clean(null);
        ShadowBuild.setSerial("TV0042_A1");
    }

    private static void clear(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }
}
