/*
 * Builds a one-row ad strip in code, made of an ad icon, a title, an AdxClickButton and a close
 * icon, positioned with RelativeLayout rules. setData fills the title and hands the AdsBean to the
 * button. Clicks on the button and on the close icon are forwarded to clickCallback and
 * closeCallback, which are read at click time so they can be set after construction. Download
 * events from the button are ignored through a NoOpDownloadListener.
 */
package com.sy.adsdk.adx.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sy.adsdk.R;
import com.sy.adsdk.pkg.AdsBean;
import com.sy.adsdk.pkg.DimensionHelper;
import com.sy.adsdk.pkg.SdkLogger;
import com.sy.adsdk.ui.view.KeepView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdxFeedAttachView extends RelativeLayout implements KeepView {

    public Function0 clickCallback;

    public Function0 closeCallback;
    public ImageView iconView;
    public TextView titleView;
    public ImageView closeView;
    public AdxClickButton actionButton;

    public final Function0 getOnClickCallback() {
        return this.clickCallback;
    }

    public final void setOnClickCallback(final Function0 clickCallback) {
        this.clickCallback = clickCallback;
    }

    public final Function0 getOnCloseCallback() {
        return this.closeCallback;
    }

    public final void setOnCloseCallback(final Function0 closeCallback) {
        this.closeCallback = closeCallback;
    }

    public final void setData(AdsBean ads) {
        try {
            this.titleView.setText(ads.getTitle());
            // An empty or null title hides the text view rather than leaving a gap; a null ads
            // throws here and is only logged, so the button is not bound.
            this.titleView.setVisibility(TextUtils.isEmpty(ads.getTitle()) ? View.GONE : View.VISIBLE);
            this.actionButton.setAdsBean(ads);
        } catch (Throwable t) {
            SdkLogger.INSTANCE.logError(t);
        }
    }

    /**
     * Needs actionButton to exist already, which is why the constructor calls it last.
     */
    public final void setupActionButton() {
        // Forwards the button's click to this view's click callback
        final class ClickForwarder extends Lambda implements Function0 {
            ClickForwarder() {
                super(0);
            }

            @Override
            public Object invoke() {
                Function0 callback = AdxFeedAttachView.this.getOnClickCallback();
                if (callback != null) {
                    callback.invoke();
                }

                return Unit.INSTANCE;
            }
        }
        this.actionButton.setOnClickCallback(new ClickForwarder());
        this.actionButton.setDownloadListener(new NoOpDownloadListener());
    }

    public AdxFeedAttachView(Context context) {
        this(context, null);
    }

    public AdxFeedAttachView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdxFeedAttachView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.mipmap.syad_icon_ad);
        // Each child gets a generated id because the sibling rules below position views relative
        // to those ids.
        icon.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimensionHelper.INSTANCE.dpToPx(16), DimensionHelper.INSTANCE.dpToPx(16));
        this.addView(icon, params);
        this.iconView = icon;

        TextView title = new TextView(context);
        title.setTextSize(12.0F);
        title.setId(View.generateViewId());
        title.setTextColor(this.getResources().getColor(R.color.syad_color_gray));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title sits just right of the icon, with a 5 dp gap.
        params1.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
        params1.leftMargin = DimensionHelper.INSTANCE.dpToPx(5);
        this.addView(title, params1);
        this.titleView = title;
        ImageView close = new ImageView(context);
        close.setImageResource(R.mipmap.syad_icon_close);
        close.setId(View.generateViewId());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(DimensionHelper.INSTANCE.dpToPx(16), DimensionHelper.INSTANCE.dpToPx(16));
        // The close icon is pinned to the right edge, centred vertically.
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        close.setOnClickListener(new View.OnClickListener() {
            // Does nothing if no close callback has been set; the strip never hides or removes
            // itself.
            public final void onClick(View it) {
                Function0 closeCallback = AdxFeedAttachView.this.getOnCloseCallback();
                if (closeCallback != null) {
                    closeCallback.invoke();
                }

            }
        });
        this.addView(close, params2);
        this.closeView = close;
        AdxClickButton button = new AdxClickButton(context);
        button.setTextSize(12.0F);
        button.setId(View.generateViewId());
        button.setTextColor(this.getResources().getColor(R.color.syad_color_white));
        button.setBackgroundResource(R.drawable.syad_bg_feed_attach_button);
        // The button has 10 dp horizontal and 3 dp vertical padding and a minimum width of 60 dp,
        // each converted to pixels through dpToPx.
        button.setPadding(DimensionHelper.INSTANCE.dpToPx(10), DimensionHelper.INSTANCE.dpToPx(3), DimensionHelper.INSTANCE.dpToPx(10), DimensionHelper.INSTANCE.dpToPx(3));
        button.setMinWidth(DimensionHelper.INSTANCE.dpToPx(60));
        button.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button sits left of the close icon with a 10 dp gap; the icon and title have no
        // vertical rule and align to the top.
        params3.addRule(RelativeLayout.LEFT_OF, close.getId());
        params3.rightMargin = DimensionHelper.INSTANCE.dpToPx(10);
        this.addView(button, params3);
        this.actionButton = button;
        this.setupActionButton();
    }


}
