package xyz.calretra.amps.debuggertool.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import mediationconfig.MediationConfigService;
import xyz.calretra.amps.manager.AMPSSDKManager;

/** Starts the SDK against the stand-in config service, and reads the screens' lists. */
final class ScreenHelper {

    static MediationConfigService service(File folder) throws Exception {
        MediationConfigService service = new MediationConfigService(folder);
        System.setProperty("amps.config.url", service.getAddress());
        return service;
    }

    /** A service folder holding one config, for app id "app". */
    static File folderWith(String json) throws Exception {
        File folder = Files.createTempDirectory("configs").toFile();
        Files.write(new File(folder, "app.json").toPath(), json.getBytes("UTF-8"));
        return folder;
    }

    static void startSdk(String appId) {
        AMPSSDKManager.getInstance().init(RuntimeEnvironment.getApplication(), appId);
    }

    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The view's text, or null when it is not shown. */
    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private ScreenHelper() {
    }
}
