/*
 * Robolectric tests for AdTestingActivity, run against a local HTTP server that serves config JSON
 * files from stubs/mediationconfig. Each test opens the activity and toggles channel rows, the
 * global-replace switch or the buttons, then confirms the dialog. It then restarts the SDK and
 * reads the source ids of the SDK's current config to see what the choice changed. Helpers lay out
 * the channel RecyclerView so its rows exist as child views, and read the amps_test_config shared
 * preferences to see which keys a save or clear left behind.
 */
package xyz.calretra.amps.debuggertool.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediationconfig.MediationConfigService;
import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static xyz.calretra.amps.debuggertool.view.activity.ScreenHelper.laidOut;
import static xyz.calretra.amps.debuggertool.view.activity.ScreenHelper.text;

@RunWith(RobolectricTestRunner.class)
public class AdTestingActivityTest {

    /**
     * A new server per test, listening on a free loopback port; tearDown stops it so ports do not
     * pile up across tests.
     */
    private MediationConfigService service;

    @Before
    public void setUp() throws Exception {
        // The server is created first because service() writes its address to the amps.config.url
        // system property, and this happens before the SDK start two lines below.
        service = ScreenHelper.service(new File("stubs/mediationconfig"));
        // The app id used for the test config;
        // globalReplaceWithoutLoadedTestConfigFailsAndKeepsRunning clears it to run without one.
        System.setProperty("amps.test.appid", "test_app");
        ScreenHelper.startSdk("demo_app");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private static AdTestingActivity open() {
        // setup() drives the activity through create, start and resume, so its views and list
        // exist when the test reads them.
        return Robolectric.buildActivity(AdTestingActivity.class).setup().get();
    }

    /**
     * Finds the row whose tvChannelId shows seatId. ScreenHelper.text gives null for a hidden id,
     * so such a row never matches. A missing row fails the test with an AssertionError rather than
     * returning null.
     */
    private static View row(AdTestingActivity activity, String seatId) {
        // laidOut measures and lays out the list at 1080 by 8000, so every row is bound as a child
        // view and none is held back for being off screen.
        RecyclerView rows = laidOut(activity, R.id.rvChannelList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (seatId.equals(text(rows.getChildAt(i), R.id.tvChannelId))) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + seatId);
    }

    /**
     * Seat ids of the checked rows in on-screen order, so the expected lists below follow the
     * adapter's order ("2", "1", "3", "4"), not numeric order.
     */
    private static List<String> checkedSeats(AdTestingActivity activity) {
        List<String> seats = new ArrayList<>();
        RecyclerView rows = laidOut(activity, R.id.rvChannelList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((CheckBox) rows.getChildAt(i).findViewById(R.id.cbChannel)).isChecked()) {
                seats.add(text(rows.getChildAt(i), R.id.tvChannelId));
            }
        }
        return seats;
    }

    /**
     * Clicks the positive button of the newest dialog. It then idles the main looper so posted
     * work, such as the toast and finish(), has run before the assertions. It needs a dialog to be
     * showing.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The source space ids of every space of the SDK's current config, by space id. */
    private static List<String> sdkSources() {
        List<String> sources = new ArrayList<>();
        for (SpaceModel space : AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel().getConfigureResponseModel().getMediation().getSpaceList()) {
            for (List<AdSourceModel> list : Arrays.asList(space.getS2sAdSourceList(), space.getC2sAdSourceList(),
                    space.getWfAdSourceList(), space.getFloorAdSourceList(), space.getMinorAdSourceList())) {
                if (list != null) {
                    for (AdSourceModel source : list) {
                        sources.add(space.getSpaceId() + ":" + source.getSpaceId());
                    }
                }
            }
        }
        return sources;
    }

    private static List<String> storedKeys() {
        // Key order comes from the preferences map, so callers compare with contains, isEmpty or a
        // one-element list.
        return new ArrayList<>(RuntimeEnvironment.getApplication().getSharedPreferences("amps_test_config", Context.MODE_PRIVATE).getAll().keySet());
    }

    @Test
    public void savedChoiceIsAppliedAtTheNextSdkStart() {
        AdTestingActivity activity = open();
        // All four seats start checked.
        assertEquals(Arrays.asList("2", "1", "3", "4"), checkedSeats(activity));

        row(activity, "1").performClick();
        row(activity, "3").performClick();
        activity.findViewById(R.id.btnSave).performClick();
        confirm();

        assertEquals("配置已保存，即将关闭应用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A fresh SDK start fetches the config again, and the stored choice is applied to it. The
        // expected list holds only the sources left after seats 1 and 3 were unchecked.
        ScreenHelper.startSdk("demo_app");
        assertEquals(Arrays.asList("sp_native_tpl:gdt_native_01", "sp_splash:gdt_splash_01", "sp_reward:bd_reward_01",
                "sp_inter:bd_inter_01", "sp_native_self:bd_native_01"), sdkSources());
    }

    @Test
    public void saveWithoutChangeStoresNothingButASwitchChangeAlone() {
        AdTestingActivity activity = open();

        activity.findViewById(R.id.btnSave).performClick();
        // With nothing changed, save only shows a toast: no dialog appears and the activity stays
        // open.
        assertEquals("未操作", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.swGlobalReplace).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        // confirm() is not called, so the dialog is still open, yet original_config is already the
        // one stored key.
        assertEquals(Arrays.asList("original_config"), storedKeys());
    }

    @Test
    public void globalReplaceWithoutLoadedTestConfigFailsAndKeepsRunning() {
        // Cleared before open() so that the activity starts with no test app id.
        System.clearProperty("amps.test.appid");
        AdTestingActivity activity = open();

        activity.findViewById(R.id.swGlobalReplace).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        confirm();

        assertEquals("配置保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The failed save leaves no global_replace key, and the next start keeps the served source
        // csj_splash_01.
        assertFalse(storedKeys().contains("global_replace"));
        ScreenHelper.startSdk("demo_app");
        assertTrue(sdkSources().contains("sp_splash:csj_splash_01"));
    }

    @Test
    public void globalReplaceTakesTheTestConfigsSourcesOfTheSameType() throws Exception {
        AdTestingActivity activity = open();
        // testConfig is set without the test's help. The loop waits up to 100 × 20 ms = 2 s for it
        // and stops as soon as it is set.
        for (int i = 0; i < 100 && activity.testConfig == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(activity.testConfig);

        row(activity, "4").performClick();
        activity.findViewById(R.id.swGlobalReplace).performClick();
        activity.findViewById(R.id.btnSave).performClick();
        confirm();

        assertTrue(activity.isFinishing());
        ScreenHelper.startSdk("demo_app");
        // Both native spaces, sp_native_tpl and sp_native_self, take test_gdt_native, and
        // sp_splash takes two test sources.
        assertEquals(Arrays.asList("sp_native_tpl:test_gdt_native", "sp_splash:test_csj_splash", "sp_splash:test_ks_splash",
                "sp_reward:csj_reward_01", "sp_reward:ks_reward_01", "sp_inter:ks_inter_01", "sp_native_self:test_gdt_native"), sdkSources());
    }

    @Test
    public void clearWipesWhatIsStoredAndTheNextStartUsesTheService() {
        AdTestingActivity activity = open();
        row(activity, "1").performClick();
        activity.findViewById(R.id.btnSave).performClick();
        confirm();
        ScreenHelper.startSdk("demo_app");
        // Unchecking seat 1 removes sp_splash:csj_splash_01 from the next start's config.
        assertFalse(sdkSources().contains("sp_splash:csj_splash_01"));

        // A second activity instance reads the choice that the first one saved.
        AdTestingActivity reopened = open();
        reopened.findViewById(R.id.btnClear).performClick();
        confirm();

        assertTrue(storedKeys().isEmpty());
        assertTrue(reopened.isFinishing());
        ScreenHelper.startSdk("demo_app");
        // With the preferences empty, the next start uses the served config as it is, so
        // csj_splash_01 is back.
        assertTrue(sdkSources().contains("sp_splash:csj_splash_01"));
    }

    @Test
    public void savedChoiceIsRestoredThenReversedAndAllSelected() {
        AdTestingActivity activity = open();
        row(activity, "1").performClick();
        activity.findViewById(R.id.btnSave).performClick();
        confirm();

        AdTestingActivity reopened = open();
        // The saved choice is restored, and order stays the adapter's: seat 1 is the only one
        // missing.
        assertEquals(Arrays.asList("2", "3", "4"), checkedSeats(reopened));

        reopened.findViewById(R.id.btnSelectReverse).performClick();
        // Reverse flips every row, so only seat 1 stays checked.
        assertEquals(Arrays.asList("1"), checkedSeats(reopened));

        reopened.findViewById(R.id.btnSelectAll).performClick();
        assertEquals(Arrays.asList("2", "1", "3", "4"), checkedSeats(reopened));
    }
}
