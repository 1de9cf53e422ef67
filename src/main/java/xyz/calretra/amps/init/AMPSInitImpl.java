/*
 * The SDK start: loads the app's mediation config from the mediation config service, or takes the
 * test config that the debugger tool applied, and keeps it in the global model. The service's
 * address is the system property amps.config.url; the config of an app is at
 * {address}/config/{appId}. init blocks on the network, so a host calls it off the main thread.
 */
package xyz.calretra.amps.init;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import xyz.calretra.amps.init.inter.IAMPSInitInterface;
import xyz.calretra.amps.model.AMPSGlobalModel;
import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;

public class AMPSInitImpl implements IAMPSInitInterface {
    private static final String TAG = "AMPSInitImpl";

    public static final String CONFIG_URL_PROPERTY = "amps.config.url";
    /** Where the debugger tool keeps its test data; KEY_APPLIED_CONFIG replaces the service's config. */
    public static final String TEST_PREFS = "amps_test_config";
    public static final String KEY_APPLIED_CONFIG = "applied_config";

    private static final Gson GSON = new Gson();

    private AMPSGlobalModel globalModel = new AMPSGlobalModel();

    @Override
    public void init(Context context, String appId) {
        AMPSGlobalModel model = new AMPSGlobalModel();
        String applied = context.getSharedPreferences(TEST_PREFS, Context.MODE_PRIVATE).getString(KEY_APPLIED_CONFIG, null);
        if (applied != null) {
            Log.d(TAG, "init with the applied test config");
            model.setConfigureResponseModel(GSON.fromJson(applied, AMPSConfigResponseModel.class));
        } else {
            try {
                model.setConfigureResponseModel(requestConfig(appId));
            } catch (IOException e) {
                Log.e(TAG, "init without config: " + e.getMessage());
            }
        }
        globalModel = model;
    }

    @Override
    public AMPSGlobalModel getGlobalModel() {
        return globalModel;
    }

    /**
     * The mediation config of appId from the config service; throws with the reason when there is
     * none.
     */
    public static AMPSConfigResponseModel requestConfig(String appId) throws IOException {
        String address = System.getProperty(CONFIG_URL_PROPERTY);
        if (address == null) {
            throw new IOException(CONFIG_URL_PROPERTY + " is not set");
        }
        URL url = new URL(address + "/config/" + URLEncoder.encode(String.valueOf(appId), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("config service answered " + code + " for appId " + appId);
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return GSON.fromJson(reader, AMPSConfigResponseModel.class);
            }
        } finally {
            connection.disconnect();
        }
    }
}
