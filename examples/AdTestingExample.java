// Ad testing: with the SDK started, the tester opens the ad testing screen, unticks two
// channels and saves; the app ends, and the next SDK start uses only the chosen channels' sources.
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mediationconfig.MediationConfigService;
import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.view.activity.AdTestingActivity;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

@RunWith(RobolectricTestRunner.class)
public class AdTestingExample {

    @Test
    public void chooseChannels() throws Exception {
        // The service reads its configs from the stubs/mediationconfig directory, and its address
        // goes into amps.config.url because AMPSInitImpl.requestConfig builds every config request
        // from that property.
        MediationConfigService service = new MediationConfigService(new File("stubs/mediationconfig"));
        System.setProperty("amps.config.url", service.getAddress());
        // TestAdConfigManager.requestTestConfig reads this property on its background thread;
        // without it the request fails with "amps.test.appid is not set".
        System.setProperty("amps.test.appid", "test_app");
        // On this first start no applied_config is stored in the test preferences, so init fetches
        // demo_app's config from the service.
        AMPSSDKManager.getInstance().init(RuntimeEnvironment.getApplication(), "demo_app");

        AdTestingActivity testing = Robolectric.buildActivity(AdTestingActivity.class).setup().get();
        // Without a measure and layout pass the RecyclerView creates no row views, so
        // getChildCount would return zero and the loop below would print nothing.
        RecyclerView channels = DebuggerToolExample.laidOut(testing, R.id.rvChannelList);
        System.out.println("[testing] " + testing.getTitle() + ", channels:");
        for (int i = 0; i < channels.getChildCount(); i++) {
            View row = channels.getChildAt(i);
            System.out.println("[testing]   " + DebuggerToolExample.text(row, R.id.tvChannelName) + " (" + DebuggerToolExample.text(row, R.id.tvChannelId)
                    + ") checked=" + ((android.widget.CheckBox) row.findViewById(R.id.cbChannel)).isChecked());
        }

        // Every channel from extractChannelListFromSDK starts selected, so tapping the second and
        // fourth rows leaves the other channels chosen.
        channels.getChildAt(1).performClick();
        channels.getChildAt(3).performClick();
        testing.findViewById(R.id.btnSave).performClick();
        // Saving asks for confirmation first; nothing is applied until the positive button is
        // clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("[testing] asks: " + ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().replace("\n", " "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main thread before the toast and the finishing state are read.
        ShadowLooper.idleMainLooper();
        System.out.println("[testing] toast: " + ShadowToast.getTextOfLatestToast() + ", app finishing=" + testing.isFinishing());

        // This start finds the applied_config that applyTestConfig wrote to the shared test
        // preferences, so it takes that config instead of asking the service.
        AMPSSDKManager.getInstance().init(RuntimeEnvironment.getApplication(), "demo_app");
        System.out.println("[testing] next SDK start, sources per space:");
        for (SpaceModel space : AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel().getConfigureResponseModel().getMediation().getSpaceList()) {
            StringBuilder line = new StringBuilder("[testing]   " + space.getSpaceId() + ":");
            // Any of the five source lists may be null, so a null list is read as an empty one
            // rather than failing the loop.
            for (java.util.List<AdSourceModel> list : java.util.Arrays.asList(space.getS2sAdSourceList(), space.getC2sAdSourceList(),
                    space.getWfAdSourceList(), space.getFloorAdSourceList(), space.getMinorAdSourceList())) {
                for (AdSourceModel source : list == null ? java.util.Collections.<AdSourceModel>emptyList() : list) {
                    line.append(' ').append(source.getSpaceId()).append("(seat ").append(source.getSeatId()).append(')');
                }
            }
            System.out.println(line);
        }
        // Stops the config service so it does not outlive the test.
        service.stop();
    }
}
