/*
 * Shows a fixed "ad feedback" label. On click it either opens a FeedbackDialog for the bound
 * AdsBean or, once that bean is marked submitted, shows a reminder toast instead. The click
 * handler reads adsBean, the weakly held context and the last dialog at click time, so setAdsBean
 * and setRealContext may be called any time after construction. The SubmitFlagAction given to each
 * new dialog sets feedbackSubmitted on the bean, which switches later clicks to the reminder path.
 */
package com.sy.adsdk.adx.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sy.adsdk.R;
import com.sy.adsdk.pkg.AdsBean;
import com.sy.adsdk.pkg.FeedbackDialog;
import com.sy.adsdk.pkg.SdkLogger;
import com.sy.adsdk.pkg.ToastHelper;
import com.sy.adsdk.ui.view.KeepView;

import java.lang.ref.WeakReference;

public final class AdFeedbackEntryView extends TextView implements KeepView {

    public AdsBean adsBean;

    /**
     * Optional weak handle to the context used for the dialog and toast, so the view does not keep
     * that context from being collected; when unset, the view's own context is used.
     */
    public WeakReference<Context> realContextRef;

    /**
     * Last dialog created; the next click checks it so that a second dialog is not opened over one
     * still showing.
     */
    public FeedbackDialog feedbackDialog;

    public AdFeedbackEntryView(Context context) {
        this(context, null);
    }


    public AdFeedbackEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdFeedbackEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    public AdFeedbackEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView();
    }

    /**
     * Shared by both constructors that chain to super, so every construction path gets the same
     * label, styling and click handler.
     */
    public final void setupView() {
        setText(getContext().getResources().getString(R.string.syad_ad_feedback));
        setTextColor(getContext().getResources().getColor(R.color.syad_color_white));
        setTextSize(14f);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.syad_bg_ad_feedback);
        setOnClickListener(v -> {
            try {
                AdsBean ads = getAdsBean();
                if (ads != null) {
                    // If a weak reference was set but its target was collected, context is null:
                    // the submitted path then ends at the instanceof check, and the dialog path
                    // returns at the null test below.
                    Context context = getRealContextWeak() != null
                            ? getRealContextWeak().get() : getContext();
                    if (ads.feedbackSubmitted) {
                        // Feedback was already sent: only remind the user while the activity is alive
                        if (context instanceof ContextWrapper) {
                            try {
                                if (!(context instanceof Activity)) {
                                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                                    while (baseContext instanceof ContextWrapper) {
                                        if (baseContext instanceof Activity) {
                                            if (((Activity) baseContext).isFinishing() || ((Activity) baseContext).isDestroyed()) {
                                                return;
                                            }
                                            break;
                                        }
                                        baseContext = ((ContextWrapper) baseContext).getBaseContext();
                                    }
                                } else {
                                    // Any live Activity context reaches this branch; a finishing
                                    // or destroyed one gets no toast.
                                    Activity activity = (Activity) context;
                                    if (activity.isFinishing() || activity.isDestroyed()) {
                                        return;
                                    }
                                }
                            } catch (Throwable e) {
                                SdkLogger.INSTANCE.logError(e);
                                return;
                            }
                            ToastHelper.INSTANCE.show(context, "您已成功提交反馈，请勿重复提交哦！");
                            return;
                        }
                        return;
                    }
                    FeedbackDialog feedbackDialog = this.feedbackDialog;
                    // This groups as (dialog showing) || (null context): either one ends the click
                    // without creating a dialog.
                    if (feedbackDialog != null
                            && feedbackDialog.isShowing()
                            || context == null) {
                        return;
                    }

                    // A fresh dialog is made for each opening, bound to the bean's ad id, request
                    // id and slot id.
                    FeedbackDialog newDialog = new FeedbackDialog(context);
                    newDialog.bind(ads.adId, ads.getRequestId(), ads.slotId, null);
                    newDialog.onSubmitted = new SubmitFlagAction(ads);
                    this.feedbackDialog = newDialog;
                    newDialog.showDialog();
                }
            } catch (Throwable t) {
                // Any error in the handler, such as a failed dialog creation, is only logged, so a
                // click never propagates an exception.
                SdkLogger.INSTANCE.logError(t);
            }
        });
    }

    /**
     * Replaces any earlier reference; a null context here makes get() return null, which disables
     * both click paths as traced above.
     */
    public final void setRealContext(Context context) {
        this.realContextRef = new WeakReference<>(context);
    }

    public final AdsBean getAdsBean() {
        return this.adsBean;
    }

    public final void setAdsBean(AdsBean adsBean) {
        this.adsBean = adsBean;
    }

    public final WeakReference<Context> getRealContextWeak() {
        return this.realContextRef;
    }

    public final void setRealContextWeak(WeakReference<Context> realContextWeak) {
        this.realContextRef = realContextWeak;
    }
}
