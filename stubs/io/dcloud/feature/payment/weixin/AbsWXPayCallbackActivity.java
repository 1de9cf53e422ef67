/*
 * Stand-in for DCloud's WeChat payment callback activity (io.dcloud.feature.payment.weixin), which
 * the uni-app runtime provides. WeChat starts the app's WXPayEntryActivity with the payment
 * response in the intent's extras; this plain version keeps that response and closes. It is no
 * payment service: whatever the response says, it answers unpaid.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    /** The extras of the last response handed in, or null before the first. */
    public static Bundle lastResponse;

    /** Always false: this stand-in never reports a payment as made. */
    public static boolean isPaid() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        lastResponse = intent.getExtras();
        finish();
    }
}
