// Debugger tool: the host starts the SDK with its app id, whose config the
// mediation config service (stand-in in stubs/) serves; then the ad list, a space's detail and a
// source's test screen are opened by tapping rows, as a tester would.
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mediationconfig.MediationConfigService;
import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.view.activity.AdDetailActivity;
import xyz.calretra.amps.debuggertool.view.activity.AdListActivity;
import xyz.calretra.amps.debuggertool.view.activity.AdSourceTestActivity;
import xyz.calretra.amps.manager.AMPSSDKManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebuggerToolExample {

    /**
     * Measures exactly 1080 by 5000 pixels and lays the list out, so the RecyclerView binds a row
     * view for each item that fits in that height; AdTestingExample uses this as well.
     */
    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /**
     * Returns an empty string when the TextView is INVISIBLE or GONE, so fields a row hides print
     * as blanks instead of stale text.
     */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void browseTheConfig() throws Exception {
        MediationConfigService service = new MediationConfigService(new File("stubs/mediationconfig"));
        System.setProperty("amps.config.url", service.getAddress());
        // No test config is stored in this run, so init loads demo_app's config from the service.
        AMPSSDKManager.getInstance().init(RuntimeEnvironment.getApplication(), "demo_app");

        AdListActivity adList = Robolectric.buildActivity(AdListActivity.class).setup().get();
        RecyclerView rows = laidOut(adList, R.id.rvAdList);
        System.out.println("[debugger] " + adList.getTitle());
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row whose tvAdType is hidden prints only its space id, without the "type | "
            // prefix.
            String header = text(rows.getChildAt(i), R.id.tvAdType);
            System.out.println("[debugger]   " + (header.isEmpty() ? "" : header + " | ") + text(rows.getChildAt(i), R.id.tvSpaceId));
        }

        // Robolectric records the started intent instead of launching the activity, so the test
        // takes it from getNextStartedActivity and builds AdDetailActivity from it.
        rows.getChildAt(3).performClick();
        Intent detailIntent = shadowOf(adList).getNextStartedActivity();
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, detailIntent).setup().get();
        System.out.println("[debugger] " + detail.getTitle() + ": " + ((TextView) detail.findViewById(R.id.tvSpaceId)).getText()
                + " " + ((TextView) detail.findViewById(R.id.tvAdType)).getText());
        RecyclerView sources = laidOut(detail, R.id.rvAdSource);
        for (int i = 0; i < sources.getChildCount(); i++) {
            View row = sources.getChildAt(i);
            // Prints whether ivAdn received a drawable, followed by the source id and bidding text
            // of the row.
            System.out.println("[debugger]   icon=" + (((android.widget.ImageView) row.findViewById(R.id.ivAdn)).getDrawable() != null)
                    + " " + text(row, R.id.tvAdSourceId) + " " + text(row, R.id.tvBidding));
        }

        // The tap on the first source row again only records an intent; the test builds
        // AdSourceTestActivity from it, and that screen reads the "spaceId" extra.
        sources.getChildAt(0).performClick();
        AdSourceTestActivity test = Robolectric.buildActivity(AdSourceTestActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        System.out.println("[debugger] " + test.getTitle() + ": " + ((TextView) test.findViewById(R.id.tvSpaceId)).getText()
                + " " + ((TextView) test.findViewById(R.id.tvAdnName)).getText());
        // Stops the config service started above.
        service.stop();
    }
}
