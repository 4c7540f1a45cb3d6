/*
 * Drives the pay screen through Robolectric. open() starts it with an order string in the intent
 * extra. PayPage then reports what the screen posted and plays the page's side of the payment. The
 * tests check the result code, the ret_code/ret_msg extras and that the screen finishes. They
 * cover a paid and an unpaid payment, a signed-in user's details being appended, the HTTPS URL and
 * the web view refusing foreign pages, a missing order, network loss before load, and back-key
 * handling. ORDER and open() are shared with JsBridgeTest.
 */
package com.selnolix.tvpay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.selnolix.TestState;
import com.selnolix.account.data.UserInfo;
import com.selnolix.account.storage.AccountStore;
import com.selnolix.standin.PayPage;
import com.selnolix.tvpay.KKPayClient;
import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * A signed-out order in the format the request's toString() produces, with sign still null and
     * use_selnolix_user_sys=0.
     */
    static final String ORDER = "device_id=TV0042&sign=null&cp_id=1001&app_id=2002&goods_id=g1"
            + "&goods_name=Film&price=6.0&pay_amount=1&use_selnolix_user_sys=0&distribution_channels=1";

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /**
     * A null order leaves the extra out entirely, the case
     * withoutAnOrderTheScreenFinishesAndPostsNothing needs. setup() takes the screen through
     * create, start and resume, so callers can inspect what it posted right away.
     */
    static PayActivity open(String order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        if (order != null) {
            intent.putExtra("com.selnolix.tvpay.OrderInfo", order);
        }
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    @Test
    public void aPaidPaymentComesBackAsResultOk() {
        // A plain activity acts as the calling app. pay() is expected to start the pay screen for
        // a result, and that intent is replayed into a real PayActivity.
        Activity tvApp = Robolectric.buildActivity(Activity.class).setup().get();
        SelnolixPayOrderBuilder order = new SelnolixPayOrderBuilder().setCpId("1001").setAppId("2002")
                .setGoodsId("g1").setGoodsName("Film").setPrice(6.0f).setPayAmount(1).setAppUserId("u1");
        new KKPayClient(tvApp).pay(tvApp, order);
        Intent payIntent = shadowOf(tvApp).getNextStartedActivityForResult().intent;
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();

        // A page set to paid makes the screen finish with RESULT_OK and code "0".
        PayPage page = new PayPage();
        page.setPaid(true);
        page.run(payScreen);

        // With no user saved, the posted order equals the builder's request string, so nothing is
        // added on the way from pay() to the screen.
        assertEquals(order.getRequest().toString(), PayPage.postedOrder(payScreen));
        assertEquals(Activity.RESULT_OK, shadowOf(payScreen).getResultCode());
        assertEquals("0", shadowOf(payScreen).getResultIntent().getStringExtra("ret_code"));
        assertEquals("支付成功", shadowOf(payScreen).getResultIntent().getStringExtra("ret_msg"));
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void signedOutTheOrderIsPostedAsItIsAndAnUnpaidPageCancels() {
        // Signed out, the screen posts the order exactly as received; an unpaid page then cancels
        // with code 265015.
        PayActivity payScreen = open(ORDER);
        assertEquals(ORDER, PayPage.postedOrder(payScreen));

        new PayPage().run(payScreen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payScreen).getResultCode());
        assertEquals("265015", shadowOf(payScreen).getResultIntent().getStringExtra("ret_code"));
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void signedInTheUsersAvatarAndNameAreAddedToTheOrder() {
        // Saving a user in AccountStore before the screen opens makes it append user_pic_url, then
        // user_name, to the order without URL-encoding them.
        UserInfo user = new UserInfo();
        user.setNickname("Li");
        user.setAvatar("http://img.example/li.png");
        AccountStore.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);

        assertEquals(ORDER + "&user_pic_url=http://img.example/li.png&user_name=Li",
                PayPage.postedOrder(open(ORDER)));
    }

    @Test
    public void theOrderGoesOverHttpsAndTheWebViewLoadsOnlyThePayServersPages() {
        PayActivity payScreen = open(ORDER);
        assertTrue(PayPage.postedUrl(payScreen).startsWith("https://"));

        PayStage stage = PayPage.stageOf(payScreen);
        // shouldOverrideUrlLoading returns true for both URLs. A foreign page is swallowed and
        // nothing loads, while a page under PAY_SERVER is loaded into the view by the client
        // itself.
        WebViewClient client = shadowOf(stage).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(stage, "https://other.example/pay.jsp"));
        assertNull(shadowOf(stage).getLastLoadedUrl());
        String next = PayWebContainer.PAY_SERVER + "payserver/tv/result.jsp";
        assertTrue(client.shouldOverrideUrlLoading(stage, next));
        assertEquals(next, shadowOf(stage).getLastLoadedUrl());
    }

    @Test
    public void withoutAnOrderTheScreenFinishesAndPostsNothing() {
        PayActivity payScreen = open(null);
        assertTrue(payScreen.isFinishing());
        // rootLayout stays null, so the screen finished before building its layout.
        assertNull(payScreen.rootLayout);
    }

    @Test
    public void losingTheNetworkBeforeThePageLoadsCancelsWith265014() {
        PayActivity payScreen = open(ORDER);
        ConnectivityManager connectivity = (ConnectivityManager) payScreen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the network list and the active network are cleared before the broadcast, so the
        // screen finds no network.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The broadcast is delivered on the main looper, which must be idled before the result is
        // read. The screen is expected to cancel with 265014 and a network message.
        payScreen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(payScreen).getResultCode());
        assertEquals("265014", shadowOf(payScreen).getResultIntent().getStringExtra("ret_code"));
        assertEquals("网络异常，请检查您的网络", shadowOf(payScreen).getResultIntent().getStringExtra("ret_msg"));
        assertTrue(payScreen.isFinishing());
    }

    @Test
    public void theBackKeyIsTakenOnKeyUpOnly() {
        // the web engine stand-in hands no keys to the view, so the view's own key listener is called
        PayStage stage = PayPage.stageOf(open(ORDER));
        // Reads the listener from View's private mListenerInfo field, since View offers no getter
        // for its OnKeyListener; renaming those framework fields would break this.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(stage, "mListenerInfo"), "mOnKeyListener");
        int back = KeyEvent.KEYCODE_BACK;
        // Back is not consumed on key down and is consumed on key up, so each press acts once, on
        // release. Other keys, such as delete, are passed on.
        assertFalse(keys.onKey(stage, back, new KeyEvent(KeyEvent.ACTION_DOWN, back)));
        assertTrue(keys.onKey(stage, back, new KeyEvent(KeyEvent.ACTION_UP, back)));
        int del = KeyEvent.KEYCODE_DEL;
        assertFalse(keys.onKey(stage, del, new KeyEvent(KeyEvent.ACTION_UP, del)));
    }
}
