/*
 * Opens a download-detail screen for the bound ad and relays that screen's click result back to
 * the view's onClickCallback. openDetailPage stores the AdsBean and a ClickCallback in the shared
 * AdCache maps under one key, passes that key and optional click info to AdDownloadDetailDialog as
 * intent extras, and starts it. The key is kept in infoKey so that onDetachedFromWindow can remove
 * the callback when the view leaves the window.
 */
package com.sy.adsdk.adx.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.sy.adsdk.adx.dialog.AdDownloadDetailDialog;
import com.sy.adsdk.pkg.AdCache;
import com.sy.adsdk.pkg.AdsBean;
import com.sy.adsdk.pkg.BaseAdView;
import com.sy.adsdk.pkg.ClickCallback;
import com.sy.adsdk.pkg.ClickInfo;
import com.sy.adsdk.pkg.SdkLogger;
import com.sy.adsdk.ui.view.KeepView;

import kotlin.jvm.functions.Function0;

public final class AdxComplianceView extends BaseAdView implements KeepView {
    public AdsBean adsBean;

    public Function0 onGetClickInfo;
    public Function0 onClickCallback;
    public int infoKey;

    @Override
    public void openDetailPage() {
        AdsBean ads = this.adsBean;
        if (ads != null) {
            try {
                Intent intent = new Intent(this.getContext(), AdDownloadDetailDialog.class);
                int key;
                // Store the ad under a new key so the detail page can look it up
                synchronized (AdCache.INSTANCE) {
                    try {
                        key = AdCache.keyCounter.decrementAndGet();
                        AdCache.adsBeans.put(key, ads);
                    } catch (Throwable t) {
                        SdkLogger.INSTANCE.logError(t);
                        key = 0;
                    }
                }
                this.infoKey = key;
                intent.putExtra("get_info_key", key);
                // A new task, so the start also works when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Function0 clickInfoGetter = this.onGetClickInfo;
                // Click info is produced on demand by the getter; with no getter set, the extra is
                // null.
                intent.putExtra("click_info", (ClickInfo) (clickInfoGetter != null ? clickInfoGetter.invoke() : null));
                // The result's success flag and ad id are ignored: any result just runs the
                // onClickCallback that is current when the result arrives.
                ClickCallback clickCallback = new ClickCallback() {
                    @Override
                    public void onResult(Boolean success, int adId) {
                        Function0 onClickCallback = AdxComplianceView.this.getOnClickCallback();
                        if (onClickCallback != null) {
                            onClickCallback.invoke();
                        }
                    }
                };
                synchronized (AdCache.INSTANCE) {
                    try {
                        AdCache.clickCallbacks.put(this.infoKey, clickCallback);
                    } catch (Throwable t) {
                        SdkLogger.INSTANCE.logError(t);
                    }
                }
                this.getContext().startActivity(intent);
            } catch (Throwable t) {
                SdkLogger.INSTANCE.logError(t);
            }
        }
    }

    public final AdsBean getAdsBean() {
        return this.adsBean;
    }

    public final void setAdsBean(AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public final Function0 getOnGetClickInfo() {
        return this.onGetClickInfo;
    }

    public final void setOnGetClickInfo(Function0 onGetClickInfo) {
        this.onGetClickInfo = onGetClickInfo;
    }

    public final Function0 getOnClickCallback() {
        return this.onClickCallback;
    }

    public final void setOnClickCallback(Function0 onClickCallback) {
        this.onClickCallback = onClickCallback;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Removes only the callback under the latest key; before any openDetailPage call,
            // infoKey is still 0.
            AdCache.clickCallbacks.remove(this.infoKey);
        } catch (Throwable t) {
            SdkLogger.INSTANCE.logError(t);
        }
    }

    public AdxComplianceView(Context context) {
        super(context, (AttributeSet) null);
    }

    public AdxComplianceView(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0 explicitly to the three-argument super constructor.
        super(context, attrs, 0);
    }

    public AdxComplianceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
