package com.syvefen.aa.wxapi;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;
import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {

    @Test
    public void signInCallbackHandsTheResponseToItsBase() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_sendauth_resp_token", "code-1");

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        assertEquals("code-1", AbsWXCallbackActivity.lastResponse.getString("_wxapi_sendauth_resp_token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payCallbackHandsTheResponseToItsBaseWhichAnswersUnpaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);

        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();

        assertEquals(5, AbsWXPayCallbackActivity.lastResponse.getInt("_wxapi_command_type"));
        assertFalse(AbsWXPayCallbackActivity.isPaid());
        assertTrue(activity.isFinishing());
    }
}
