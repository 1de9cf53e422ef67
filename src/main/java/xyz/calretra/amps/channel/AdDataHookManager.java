/*
 * Gathers ad material info (material URLs, landing URLs, deep links) for an adapter's loaded ad
 * into HookAdInfoModel lists. hookAdData does the work on the shared common thread pool and calls
 * the callback only with a non-empty result, so callers never hear about failures or empty
 * results. performActualHookLogic picks a source by the runtime class name of the adapter's
 * channel ad object and hands off to one per-channel helper. When there is no channel object, it
 * parses the media custom extra JSON, but only for one seat id. Exceptions are caught and printed
 * in both places.
 */
package xyz.calretra.amps.channel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.channel.ms.collection.hook.MSAdDataHookUtils;
import xyz.calretra.amps.channel.oct.collection.hook.OCTHookManager;
import xyz.calretra.amps.channel.qm.collection.hook.QMHookManager;
import xyz.calretra.amps.channel.ubix.collection.hook.UbixHookManager;
import xyz.calretra.amps.report.model.request.HookAdInfoModel;
import xyz.calretra.amps.tool.thread.AMPSThreadPool;
import xyz.calretra.common.json.GsonParse;

public class AdDataHookManager {
    /**
     * Returns at once; the callback runs on a pool thread, not the caller's, and is skipped when
     * the result is null or empty.
     */
    public static void hookAdData(final AMPSBaseAdapter baseAdapter, final IAdDataHookCallback callback) {
        AMPSThreadPool.getCommonPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<HookAdInfoModel> hookAdInfoModelList = performActualHookLogic(baseAdapter);

                    if (callback != null && hookAdInfoModelList != null && !hookAdInfoModelList.isEmpty()) {
                        callback.onHookSuccess(hookAdInfoModelList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronous and callable directly. Returns null for a null adapter, an unmatched class name,
     * another seat id or empty JSON. The JSON path returns a list holding exactly one model.
     */
    public static List<HookAdInfoModel> performActualHookLogic(AMPSBaseAdapter baseAdapter) {
        List<HookAdInfoModel> hookAdInfoModelList = null;
        if (baseAdapter == null) {
            return null;
        }

        try {
            Object channelAdObject = baseAdapter.getChannelAdObject();
            if (channelAdObject != null) {
                String className = channelAdObject.getClass().getName();

                // Meishu matches anywhere in the name, the other channels only as a prefix. The
                // first branch that matches wins.
                if (className.contains("com.meishu.sdk")) {
                    return MSAdDataHookUtils.hookMaterial(channelAdObject);
                } else if (className.startsWith("com.octopus")) {
                    // A String switch matches exactly, so only these three class names get true; a
                    // subclass or any other com.octopus class gets false.
                    boolean isNeedClear = false;
                    switch (className) {
                        case "com.octopus.ad.SplashAd":
                        case "com.octopus.ad.RewardVideoAd":
                        case "com.octopus.ad.InterstitialAd":
                            isNeedClear = true;
                            break;
                    }
                    return OCTHookManager.hookMaterial(channelAdObject, isNeedClear);
                } else if (className.startsWith("com.qumeng")) {
                    return QMHookManager.hookMaterial(channelAdObject);
                } else if (className.startsWith("com.ubix")) {
                    return UbixHookManager.hookMaterial(channelAdObject);
                }else {
                    return null;
                }
            } else if ("6666".equals(baseAdapter.getSeatId())) {
                // Without a channel ad object, material info comes from the media custom extra JSON
                String materialJsonInfo = baseAdapter.getMediaCustomExtraJsonInfo();
                if (!TextUtils.isEmpty(materialJsonInfo)) {
                    // The list and model exist before parsing, so if parsing throws later, the
                    // catch still lets this list be returned, with its lists partly or fully
                    // empty.
                    hookAdInfoModelList = new ArrayList<>();
                    HookAdInfoModel hookAdInfoModel = new HookAdInfoModel();

                    hookAdInfoModelList.add(hookAdInfoModel);

                    List<String> materialUrlList = new ArrayList<>();
                    List<String> urlList = new ArrayList<>();
                    List<String> deepLinkList = new ArrayList<>();
                    // The lists are attached before they are filled, so the adds below show up in
                    // the model.
                    hookAdInfoModel.setMaterialUrl(materialUrlList);
                    hookAdInfoModel.setUrl(urlList);
                    hookAdInfoModel.setDeepLink(deepLinkList);

                    // A null parse result throws at the get below, and the catch then returns the
                    // model with empty lists.
                    Map<String, Object> materialInfoMap = GsonParse.getInstance().fromGson(materialJsonInfo, Map.class);
                    Object materialInfoObject = materialInfoMap.get("materialInfo");
                    // Only a nested map under materialInfo is read; any other shape leaves all
                    // lists empty.
                    if (materialInfoObject instanceof Map) {
                        Map materialInfoMapObject = (Map) materialInfoObject;
                        Object imageUrl = materialInfoMapObject.get("imageUrl");
                        // The image goes in before the video, so with both present materialUrlList
                        // is [image, video]. A non-String value throws ClassCastException, which
                        // is caught; items added before it stay.
                        if (imageUrl != null) {
                            materialUrlList.add((String) imageUrl);
                        }

                        Object videoUrl = materialInfoMapObject.get("videoUrl");
                        if (videoUrl != null) {
                            materialUrlList.add((String) videoUrl);
                        }

                        Object deeplinkUrl = materialInfoMapObject.get("deeplinkUrl");
                        if (deeplinkUrl != null) {
                            deepLinkList.add((String) deeplinkUrl);
                        }

                        // Shares the deep link list, placed after deeplinkUrl when both exist.
                        Object miniProgramPath = materialInfoMapObject.get("miniProgramPath");
                        if (miniProgramPath != null) {
                            deepLinkList.add((String) miniProgramPath);
                        }

                        Object landingPageUrl = materialInfoMapObject.get("landingPageUrl");
                        if (landingPageUrl != null){
                            urlList.add((String) landingPageUrl);
                        }
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return hookAdInfoModelList;
    }
}
