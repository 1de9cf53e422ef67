/*
 * Connects Google AdMob loaders to the ad aggregation SDK. getAd builds a loader that matches the
 * slot's numeric type, isSupport always returns true, and the personalization and privacy hooks
 * have empty bodies.
 */
package io.dcloud.sdk.poly.adapter.google;

import android.app.Activity;

import io.dcloud.sdk.core.DCloudAOLManager;
import io.dcloud.sdk.core.adapter.IAdAdapter;
import io.dcloud.sdk.core.entry.DCloudAOLSlot;
import io.dcloud.sdk.core.module.DCBaseAOLLoader;

public class AdMobAdAdapter implements IAdAdapter {

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getAdapterSDKVersion() {
        // Fixed version string that identifies this adapter, separate from getSDKVersion, which
        // returns null.
        return "1.9.9.82455";
    }

    @Override
    public DCBaseAOLLoader getAd(Activity activity, DCloudAOLSlot loadParam) {
        int type = loadParam.getType();
        // Each loader gets the same slot and activity, so any per-type setup happens inside the
        // loader.
        switch (type) {
            // 开屏广告
            case 1: {
                return new AdMobSplashAd(loadParam, activity);
            }
            // 信息流广告
            case 4: {
                return new AdMobFeedAdLoader(loadParam, activity);
            }
            // 激励广告
            case 9: {
                return new AdMobRewardAd(loadParam, activity);
            }
            // 全屏广告
            case 15: {
                return new AdMobFullScreenAd(loadParam, activity);
            }
            default:
                break;
        }
        // Reached for any type other than 1, 4, 9 or 15, so callers must handle a null loader.
        return null;
    }

    /**
     * The flag is accepted but neither stored nor passed on.
     */
    @Override
    public void setPersonalAd(boolean personalAd) {
    }

    @Override
    public void updatePrivacyConfig(DCloudAOLManager.PrivacyConfig privacyConfig) {
    }
}
