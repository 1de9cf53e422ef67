/*
 * Wraps one PtgNativeExpressAd express native ad as an AMPSNativeAdExpressInfo, so the mediation
 * layer can render it, get its view and read its bid price. setAMPSNativeAdExpressListener puts
 * one interaction listener on the SDK ad. That listener sends clicks, dismissals, exposures and
 * render results first to the MPNativeAdapter and then to the AMPS listener. Render outcomes reach
 * both only through that listener, so it has to be in place before render() for them to be seen.
 * After destroy() the SDK ad reference is null, so the view getter returns null and render and
 * listener setup do nothing.
 */
package xyz.calretra.amps.adapter.mp.data;

import android.content.Context;
import android.view.View;

import com.bz.adsdk.lib.interf.PtgNativeExpressAd;
import com.bz.adsdk.lib.model.AdError;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.adapter.mp.MPNativeAdapter;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.util.AMPSStringUtil;

public class MPNativeAdData implements AMPSNativeAdExpressInfo {
    private PtgNativeExpressAd mNativeExpressAd;
    private final MPNativeAdapter mAdapter;
    /**
     * Bid price given at construction and returned unchanged by getECPM; nothing in this class
     * changes it.
     */
    private int mEcpm;
    private AMPSNativeAdExpressListener mListener;
    private final Context mContext;
    /**
     * Made once per instance, so every getRequestId call for this ad returns the same value.
     */
    private final String requestId;

    public MPNativeAdData(Context context, MPNativeAdapter mpNativeAdapter, PtgNativeExpressAd ptgNativeExpressAd, int ecpm){
        mNativeExpressAd = ptgNativeExpressAd;
        mContext = context;
        mAdapter = mpNativeAdapter;
        mEcpm = ecpm;
        requestId = AMPSStringUtil.createRequestId();
    }

    @Override
    public void destroy() {
        try {
            if(mNativeExpressAd != null) {
                mNativeExpressAd.destroy();
            }
            // With the reference cleared, later getNativeExpressAdView, render and listener setup
            // calls all become no-ops.
            mNativeExpressAd = null;
        } catch (Throwable error){
            error.printStackTrace();
        }
    }

    @Override
    public int getECPM() {
        return mEcpm;
    }

    @Override
    public View getNativeExpressAdView() {
        // Returns null instead of a view the SDK has not reported ready, and also after destroy().
        if(mNativeExpressAd == null || !mNativeExpressAd.isReady()){
            return null;
        }
        return mNativeExpressAd.getExpressAdView();
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void render() {
        try {
            // The adapter is told before the SDK render starts, so its bookkeeping comes before
            // any render callback.
            if(mAdapter != null){
                mAdapter.onRender();
            }

            // The context is only checked here, not passed on; if it is null the SDK render never
            // starts, though the adapter was already told.
            if(null!= mNativeExpressAd && null != mContext) {
                mNativeExpressAd.render();
            }
        }catch (Throwable error){
            error.printStackTrace();
        }
    }

    @Override
    public void setAMPSNativeAdExpressListener(final AMPSNativeAdExpressListener listener) {
        try {
            // With no SDK ad the listener is not stored either, so no AMPS callbacks ever fire.
            if(mNativeExpressAd == null){
                return;
            }
            // The callbacks below read this field at event time, except onRenderSuccess, which
            // uses the captured parameter; both are the same object unless the listener is set
            // again.
            this.mListener = listener;
            mNativeExpressAd.setExpressInteractionListener(new PtgNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    AMPSLogUtil.d("amps_log_tag","MPSDK onNativeAdClick");
                    if (null != mAdapter) {
                        mAdapter.onAdClicked(MPNativeAdData.this);
                    }
                    if (null != mListener) {
                        mListener.onAdClicked();
                    }

                }

                @Override
                public void onAdDismiss() {
                    AMPSLogUtil.d("amps_log_tag","MPSDK onNativeAdClose");
                    if (null != mAdapter) {
                        mAdapter.onAdDismiss(MPNativeAdData.this);
                    }
                    if (null != mListener) {
                        // Passes the current view, which is null if the ad was destroyed or is not
                        // ready.
                        mListener.onAdClosed(getNativeExpressAdView());
                    }
                }

                @Override
                public void onAdShow() {
                    AMPSLogUtil.d("amps_log_tag","MPSDK onNativeAdExposed");
                    if (null != mAdapter) {
                        mAdapter.onAdShow(MPNativeAdData.this);
                    }
                    if (null != mListener) {
                        mListener.onAdShow();
                    }
                }

                @Override
                public void onRenderFail(AdError adError) {
                    AMPSLogUtil.d("amps_log_tag","MPSDK onNativeAdRenderFail");
                    // Defaults for when the SDK passes a null error: code -1 and the fixed
                    // message.
                    int errorCode = -1;
                    String errorMsg = "Native render fail";
                    if (adError != null) {
                        errorCode = adError.getErrorCode();
                        errorMsg = adError.getMessage();
                    }

                    if (null != mAdapter) {
                        // The adapter gets both a show failure and a render failure; for example,
                        // code 5 goes out as "5" in both.
                        mAdapter.onAdShowFailed(String.valueOf(errorCode), errorMsg);
                        mAdapter.onRenderFail(new AMPSError("" + errorCode, errorMsg));
                    }
                    if (null != mListener) {
                        mListener.onRenderFail(MPNativeAdData.this.getNativeExpressAdView(), errorMsg, errorCode);
                    }
                }

                @Override
                public void onRenderSuccess(View view) {
                    AMPSLogUtil.d("amps_log_tag","MPSDK onNativeAdRenderSuccess");
                    if (null != mAdapter) {
                        mAdapter.onRenderSuccess();
                    }
                    if (null != listener) {
                        // Width and height are always reported as 0f.
                        listener.onRenderSuccess(MPNativeAdData.this.getNativeExpressAdView(), 0f, 0f);
                    }
                }
            });

        }catch (Throwable error){
            error.printStackTrace();
        }
    }


}
