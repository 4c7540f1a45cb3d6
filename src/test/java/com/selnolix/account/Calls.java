/*
 * Collects the results and errors of account calls and blocks a test until enough results arrive.
 * signIn chains the QR login calls with AccountServer, so later steps start from a signed-in
 * device.
 */
package com.selnolix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnolix.account.callback.CallBack;
import com.selnolix.account.wrapper.UUCWrapper;
import com.selnolix.standin.AccountServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what an account call hands its callback. The library answers on the main looper, so
 * waiting runs that looper.
 */
public class Calls<T> implements CallBack<T> {
    public final List<T> completed = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();

    @Override
    public void onComplete(T result) {
        completed.add(result);
    }

    @Override
    public void onError(String error) {
        errors.add(error);
    }

    /** Waits until the call has completed count times. */
    public Calls<T> await(int count) throws InterruptedException {
        // Polls for up to ten seconds, running every queued main-looper task and then sleeping 10
        // ms, so answers posted from other threads get delivered.
        long end = System.currentTimeMillis() + 10_000;
        while (completed.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", completed.size() >= count);
        return this;
    }

    public T result() throws InterruptedException {
        // Waits for the first completion only; later completions and any errors stay in the lists.
        return await(1).completed.get(0);
    }

    /** Signs the device in through the QR login, confirmed at once, as the phone would. */
    public static void signIn(UUCWrapper wrapper, AccountServer server) throws InterruptedException {
        Calls<String> url = new Calls<>();
        wrapper.getLoginQRCodeUrl(url);
        url.result();
        server.scanQrCode("TV0042");
        server.confirmLogin("TV0042", "7", "Li", "http://img.example/li.png");
        Calls<String> login = new Calls<>();
        // Scan and confirm happen before the listener is set, so the first event it receives must
        // already be LOGIN rather than SCAN_QRCODE.
        wrapper.setUserLoginListener(login);
        assertEquals("LOGIN", login.result());
    }
}
