/*
 * Stand-in for DCloud's WeChat sign-in callback activity (io.dcloud.feature.oauth.weixin), which
 * the uni-app runtime provides. WeChat starts the app's WXEntryActivity with the sign-in response
 * in the intent's extras; this plain version keeps that response for the host and closes.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    /** The extras of the last response handed in, or null before the first. */
    public static Bundle lastResponse;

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
