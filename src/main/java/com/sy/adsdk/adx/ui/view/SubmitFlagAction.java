/*
 * A no-argument callback that AdFeedbackEntryView installs as the dialog's onSubmitted; invoking
 * it sets feedbackSubmitted on the captured bean, so later clicks on that entry only show the
 * reminder toast.
 */
package com.sy.adsdk.adx.ui.view;

import com.sy.adsdk.pkg.AdsBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Marks the ad's feedback as submitted.
public final class SubmitFlagAction extends Lambda implements Function0 {
    public final AdsBean adsBean;

    @Override
    public Object invoke() {
        this.adsBean.feedbackSubmitted = true;
        return Unit.INSTANCE;
    }

    public SubmitFlagAction(AdsBean adsBean) {
        super(0);
        this.adsBean = adsBean;
    }
}
