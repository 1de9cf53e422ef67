// WeChat callbacks: WeChat starts the app's entry activities with its response in the
// intent's extras; each hands it to its base class, which keeps it and closes.
import android.content.Intent;

import com.syvefen.aa.wxapi.WXEntryActivity;
import com.syvefen.aa.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;
import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

@RunWith(RobolectricTestRunner.class)
public class WeChatExample {

    @Test
    public void weChatCallbacks() {
        // The extras use WeChat SDK bundle keys: command type 1 with an auth token forms a sign-in
        // response, and errcode 0 means success.
        Intent signIn = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", "code-123");
        // setup runs onCreate; lastResponse is a static field of the base class, so it can still
        // be read after the activity has finished.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, signIn).setup().get();
        System.out.println("[wechat] sign-in callback: finishing=" + entry.isFinishing()
                + " code=" + AbsWXCallbackActivity.lastResponse.getString("_wxapi_sendauth_resp_token"));

        Intent pay = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);
        // Command type 5 marks a payment response, handled by the pay base class with its own
        // static lastResponse.
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        System.out.println("[wechat] pay callback: finishing=" + payEntry.isFinishing()
                + " errcode=" + AbsWXPayCallbackActivity.lastResponse.getInt("_wxapi_baseresp_errcode")
                + " paid=" + AbsWXPayCallbackActivity.isPaid());
    }
}
