/*
 * Keeps the ad testing screen's data: the global-replace switch, the chosen channels, the config
 * that the SDK loaded from the service (kept once as the original) and the test config built from
 * them, which the next SDK start uses instead of the service's. Everything lives in the
 * SharedPreferences file that AMPSInitImpl reads, so it outlives the process.
 */
package xyz.calretra.amps.debuggertool.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.debuggertool.bean.AdnStaticInfoBean;
import xyz.calretra.amps.debuggertool.bean.ChannelInfoBean;
import xyz.calretra.amps.init.AMPSInitImpl;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

/**
 * 类描述：测试广告配置管理
 */
public class TestAdConfigManager {
    private static final String TAG = "TestAdConfigManager";
    /** The app id whose config is the test config. */
    public static final String TEST_APP_ID_PROPERTY = "amps.test.appid";

    /**
     * These keys share one preferences file with AMPSInitImpl's applied_config, so clearTestData
     * removes all four together.
     */
    private static final String KEY_GLOBAL_REPLACE = "global_replace";
    private static final String KEY_SELECTED_CHANNELS = "selected_channels";
    private static final String KEY_ORIGINAL_CONFIG = "original_config";

    /**
     * An eager singleton, but preferences stays null until init(activity) runs; every method that
     * reads or writes preferences throws before then.
     */
    private static final TestAdConfigManager INSTANCE = new TestAdConfigManager();
    private final Gson gson = new Gson();
    private SharedPreferences preferences;

    /**
     * Both methods are called on the worker thread that requestTestConfig starts, not on the main
     * thread.
     */
    public interface TestConfigCallback {
        void onSuccess(AMPSConfigResponseModel testConfig);

        void onFailure(String error);
    }

    public static TestAdConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        // The application context keeps no reference to the activity, and the file name is the one
        // AMPSInitImpl.init reads the applied config from.
        preferences = activity.getApplicationContext().getSharedPreferences(AMPSInitImpl.TEST_PREFS, Context.MODE_PRIVATE);
    }

    public boolean isGlobalReplaceEnabled() {
        return preferences.getBoolean(KEY_GLOBAL_REPLACE, false);
    }

    public void saveGlobalReplaceEnabled(boolean enabled) {
        // commit writes synchronously, so the value is on disk before killApp ends the process.
        preferences.edit().putBoolean(KEY_GLOBAL_REPLACE, enabled).commit();
    }

    public List<String> getSelectedChannels() {
        String json = preferences.getString(KEY_SELECTED_CHANNELS, null);
        // If nothing was saved, this returns an empty list, never null; applyTestConfig with an
        // empty list drops every source.
        return json == null ? new ArrayList<>() : gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
    }

    public void saveSelectedChannels(List<String> seatIds) {
        preferences.edit().putString(KEY_SELECTED_CHANNELS, gson.toJson(seatIds)).commit();
    }

    /**
     * 每个不同的seatId一个渠道，默认选中；取自原始配置，没有时取SDK当前配置
     */
    public List<ChannelInfoBean> extractChannelListFromSDK() {
        // The original config comes first because, after a test config is applied, the SDK runs
        // with the reduced config and would show only the chosen channels.
        AMPSConfigResponseModel config = getOriginalConfig();
        if (config == null) {
            config = getSdkConfig();
        }
        // Keeps the first-seen order and one entry per seat id; for example, sources with seats 1,
        // 2, 1, 3 give the channels 1, 2, 3.
        Map<String, ChannelInfoBean> channels = new LinkedHashMap<>();
        if (config != null && config.getMediation() != null && config.getMediation().getSpaceList() != null) {
            for (SpaceModel space : config.getMediation().getSpaceList()) {
                for (List<AdSourceModel> sources : sourceLists(space)) {
                    for (AdSourceModel source : sources) {
                        if (!channels.containsKey(source.getSeatId())) {
                            AdnStaticInfoBean adn = CommonUtil.getAdnStaticInfoBean(source.getSeatId());
                            // A seat id missing from CommonUtil's table is used as its own display
                            // name.
                            channels.put(source.getSeatId(), new ChannelInfoBean(source.getSeatId(),
                                    adn != null ? adn.getAdnName() : source.getSeatId(), true));
                        }
                    }
                }
            }
        }
        return new ArrayList<>(channels.values());
    }

    /**
     * 首次保存SDK从服务拉取的配置，之后不再覆盖
     */
    public void saveOriginalConfigIfNeeded() {
        AMPSConfigResponseModel config = getSdkConfig();
        // The contains check keeps only the first save, so it must run while the SDK still holds
        // the service's config; after clearTestData a new original can be stored.
        if (!preferences.contains(KEY_ORIGINAL_CONFIG) && config != null) {
            preferences.edit().putString(KEY_ORIGINAL_CONFIG, gson.toJson(config)).commit();
        }
    }

    public AMPSConfigResponseModel getOriginalConfig() {
        String json = preferences.getString(KEY_ORIGINAL_CONFIG, null);
        // Each call decodes a fresh copy from JSON, so changes to the result never reach the
        // stored original.
        return json == null ? null : gson.fromJson(json, AMPSConfigResponseModel.class);
    }

    public void printConfigSummary(AMPSConfigResponseModel config, String label) {
        if (config == null || config.getMediation() == null || config.getMediation().getSpaceList() == null) {
            Log.d(TAG, "[" + label + "] 无配置");
            return;
        }
        List<SpaceModel> spaces = config.getMediation().getSpaceList();
        Log.d(TAG, "[" + label + "] 广告位数量: " + spaces.size());
        for (SpaceModel space : spaces) {
            int count = 0;
            // Counts sources across the non-null lists only.
            for (List<AdSourceModel> sources : sourceLists(space)) {
                count += sources.size();
            }
            Log.d(TAG, "[" + label + "] spaceId=" + space.getSpaceId() + " adType=" + space.getAdType() + " 广告源数量=" + count);
        }
    }

    /**
     * 后台请求测试应用的配置
     */
    public void requestTestConfig(TestConfigCallback callback) {
        // requestConfig blocks on the network, so it runs on a new thread and the callback runs on
        // that thread.
        new Thread(() -> {
            String appId = System.getProperty(TEST_APP_ID_PROPERTY);
            try {
                if (appId == null) {
                    throw new IllegalStateException(TEST_APP_ID_PROPERTY + " is not set");
                }
                callback.onSuccess(AMPSInitImpl.requestConfig(appId));
            } catch (Exception e) {
                // Both the missing property and any failure of requestConfig reach onFailure with
                // the exception's message.
                callback.onFailure(e.getMessage());
            }
        }).start();
    }

    /**
     * 以原始配置为底，每个广告位只留选中渠道的广告源；有测试配置时广告源取自测试配置中同类型的广告位。
     * 结果供下次SDK启动使用
     */
    public boolean applyTestConfig(AMPSConfigResponseModel testConfig, List<String> selectedSeatIds) {
        AMPSConfigResponseModel config = getOriginalConfig();
        // It returns false until saveOriginalConfigIfNeeded has stored an original with a space
        // list.
        if (config == null || config.getMediation() == null || config.getMediation().getSpaceList() == null) {
            return false;
        }
        for (SpaceModel space : config.getMediation().getSpaceList()) {
            SpaceModel from = space;
            if (testConfig != null && testConfig.getMediation() != null && testConfig.getMediation().getSpaceList() != null) {
                for (SpaceModel testSpace : testConfig.getMediation().getSpaceList()) {
                    // The first test space with the same non-null adType supplies the sources; a
                    // space with no match is filtered from its own sources.
                    if (testSpace.getAdType() != null && testSpace.getAdType().equals(space.getAdType())) {
                        from = testSpace;
                        break;
                    }
                }
            }
            // A null list stays null, and any other list is reduced to the chosen seat ids.
            space.setS2sAdSourceList(selected(from.getS2sAdSourceList(), selectedSeatIds));
            space.setC2sAdSourceList(selected(from.getC2sAdSourceList(), selectedSeatIds));
            space.setWfAdSourceList(selected(from.getWfAdSourceList(), selectedSeatIds));
            space.setFloorAdSourceList(selected(from.getFloorAdSourceList(), selectedSeatIds));
            space.setMinorAdSourceList(selected(from.getMinorAdSourceList(), selectedSeatIds));
        }
        // The return value is the commit result, and the config only takes effect at the next
        // AMPSInitImpl.init.
        return preferences.edit().putString(AMPSInitImpl.KEY_APPLIED_CONFIG, gson.toJson(config)).commit();
    }

    /**
     * 清除开关、渠道选择、应用的测试配置和原始配置
     */
    public void clearTestData() {
        // With applied_config and original_config gone, the next init fetches from the service
        // again and the next save stores a new original.
        preferences.edit().clear().commit();
    }

    /**
     * 结束应用的任务栈和进程
     */
    public void killApp(Activity activity) {
        // The task is finished before the process is killed; the next start reads the stored
        // preferences afresh.
        activity.finishAffinity();
        Process.killProcess(Process.myPid());
    }

    private AMPSConfigResponseModel getSdkConfig() {
        // The result is null when the last init got no config, and the callers check for null.
        return AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel().getConfigureResponseModel();
    }

    /**
     * Lists come in a fixed order, s2s, c2s, waterfall, floor and then minor, and null lists are
     * left out.
     */
    private static List<List<AdSourceModel>> sourceLists(SpaceModel space) {
        List<List<AdSourceModel>> lists = new ArrayList<>();
        for (List<AdSourceModel> list : Arrays.asList(space.getS2sAdSourceList(), space.getC2sAdSourceList(),
                space.getWfAdSourceList(), space.getFloorAdSourceList(), space.getMinorAdSourceList())) {
            if (list != null) {
                lists.add(list);
            }
        }
        return lists;
    }

    /**
     * Keeps source order; null in gives null out, so applyTestConfig keeps the difference between
     * a missing list and an empty one.
     */
    private static List<AdSourceModel> selected(List<AdSourceModel> sources, List<String> selectedSeatIds) {
        if (sources == null) {
            return null;
        }
        List<AdSourceModel> kept = new ArrayList<>();
        for (AdSourceModel source : sources) {
            if (selectedSeatIds.contains(source.getSeatId())) {
                kept.add(source);
            }
        }
        return kept;
    }
}
