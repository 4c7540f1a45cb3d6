/*
 * Shows a minimal client of the pay module. onCreate builds one order and calls pay, and
 * onActivityResult writes the returned ret_code and ret_msg extras into the only view.
 */
package com.selnolix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnolix.tvpay.KKPayClient;
import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;

/** A TV app's activity that buys one film and shows the result. */
public class TvAppActivity extends Activity {
    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);

        // All eight fields are set here; an empty cp id would make pay throw instead of starting
        // the pay screen.
        SelnolixPayOrderBuilder order = new SelnolixPayOrderBuilder()
                .setCpId("1001").setAppId("2002").setGoodsId("g1").setGoodsName("Film")
                .setCpOrderId("o1").setPrice(6.0f).setPayAmount(1).setAppUserId("u1");
        // The activity is passed both as the client's context and as the activity that starts the
        // pay screen for a result.
        new KKPayClient(this).pay(this, order);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultView.setText("ret_code=" + data.getStringExtra("ret_code")
                + " ret_msg=" + data.getStringExtra("ret_msg"));
    }
}
