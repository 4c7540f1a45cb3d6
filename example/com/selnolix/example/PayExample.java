/*
 * Plays one purchase through in a single test. Building TvAppActivity runs its onCreate, which
 * asks for payment. The recorded intent is used to build PayActivity, and PayPage acts on that
 * screen. The screen's result code and intent are then fed back to the TV app, whose view text is
 * printed.
 */
package com.selnolix.example;

import static org.robolectric.Shadows.shadowOf;

import com.selnolix.standin.PayPage;
import com.selnolix.tvpay.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the README example under Robolectric, doing the host's part: Android starts the pay screen
 * from the intent that pay made, the pay page stand-in answers, and the result goes back to the
 * TV app. Run it with: mvn -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void run() {
        TvAppActivity tvApp = Robolectric.buildActivity(TvAppActivity.class).setup().get();
        // Robolectric does not start the next activity itself: the shadow only records the intent,
        // so it has to be replayed by hand.
        ShadowActivity.IntentForResult started = shadowOf(tvApp).getNextStartedActivityForResult();
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        System.out.println("order the pay screen received: " + payScreen.orderInfo);

        new PayPage().run(payScreen);
        shadowOf(tvApp).receiveResult(started.intent, shadowOf(payScreen).getResultCode(),
                shadowOf(payScreen).getResultIntent());
        System.out.println("the TV app got: " + tvApp.resultView.getText());
    }
}
