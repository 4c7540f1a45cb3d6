/*
 * Tests KKPayClient.pay against a plain activity. A valid order becomes an intent for PayActivity
 * carrying the order as one query string. Invalid orders, no network, a zero amount or a null
 * activity stop it before any activity starts.
 */
package com.selnolix.tvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnolix.TestState;
import com.selnolix.tvpay.data.builder.SelnolixPayGoodsBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.pay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KKPayClientTest {
    private Activity tvApp;

    @Before
    public void setUp() throws Exception {
        // Reset sets the serial the device id comes from, and the order string starts with that
        // id.
        TestState.reset();
        tvApp = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A valid order, of which each test changes at most one field.
     */
    static SelnolixPayOrderBuilder order() {
        return new SelnolixPayOrderBuilder().setCpId("1001").setAppId("2002").setGoodsId("g1")
                .setGoodsName("Film").setCpOrderId("o1").setPrice(6.0f).setPayAmount(1)
                .setAppUserId("u1");
    }

    @Test
    public void payStartsPayActivityWithTheOrder() {
        new KKPayClient(tvApp).pay(tvApp, order());

        Intent intent = shadowOf(tvApp).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        String info = intent.getStringExtra("com.selnolix.tvpay.OrderInfo");
        // Only the prefix is checked, so fields after distribution_channels may change freely; the
        // two flags near its end are not set in order().
        assertTrue(info, info.startsWith("device_id=TV0042&sign=null&cp_id=1001&app_id=2002"
                + "&goods_id=g1&goods_name=Film&cp_order_id=o1&price=6.0&pay_amount=1"
                + "&use_selnolix_user_sys=1&app_user_id=u1&distribution_channels=1"));
    }

    @Test
    public void payWithAnInvalidOrderThrowsAndStartsNothing() {
        try {
            new KKPayClient(tvApp).pay(tvApp, order().setCpId(""));
            fail("an empty cp_id must not pass");
        } catch (NullPointerException expected) {
            assertEquals("cp_id should not be NULL!", expected.getMessage());
        }
        assertNull(shadowOf(tvApp).getNextStartedActivityForResult());
    }

    @Test
    public void payChecksNetworkThenAmountBeforeStarting() {
        ConnectivityManager connectivity = (ConnectivityManager) tvApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new KKPayClient(tvApp).pay(tvApp, order().setPayAmount(0));
        // The amount is zero here too, yet the network toast wins, so connectivity is checked
        // before the amount.
        assertEquals("网络异常，请检查您的网络", ShadowToast.getTextOfLatestToast());

        // The saved network is put back, since the shadow keeps the null set above for the rest of
        // the test.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        new KKPayClient(tvApp).pay(tvApp, order().setPayAmount(0));
        assertEquals("买0件商品？你逗我？", ShadowToast.getTextOfLatestToast());

        // A null activity is only logged under the KKPayClient tag; no exception reaches the
        // caller.
        new KKPayClient(tvApp).pay(null, order());
        assertTrue(ShadowLog.getLogsForTag("KKPayClient").get(0).msg.contains("can't be null"));
        assertNull(shadowOf(tvApp).getNextStartedActivityForResult());
    }

    @Test
    public void deprecatedCallsOnlyLog() {
        KKPayClient client = new KKPayClient(tvApp);
        client.pay(tvApp, new SelnolixPayGoodsBuilder());
        client.query(null, null);
        client.authenticate(null, null);

        // Each of the three deprecated calls writes one log line under the pay module's tag and
        // does nothing else visible.
        assertEquals(3, ShadowLog.getLogsForTag("TvPay").size());
        assertNull(shadowOf(tvApp).getNextStartedActivityForResult());
    }
}
