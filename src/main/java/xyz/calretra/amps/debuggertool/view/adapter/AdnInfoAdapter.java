/*
 * Renders one row per AdnInfoBean, showing the network name, its icon and three status indicators
 * for adapter, SDK and Manifest. The adapter indicator always follows isHasAdapter. The SDK and
 * Manifest indicators depend on whether the name parses as an int. A non-numeric name gets the
 * alert styling, with selected state driven by isHasSDK and isHasManifest. A numeric name gets a
 * fixed yellow warning with the text "不支持检测". Row clicks are passed to an optional listener as
 * layout positions.
 */
package xyz.calretra.amps.debuggertool.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.bean.AdnInfoBean;

/**
 * The adapter is not generic, so binding goes through a cast to AdnViewHolder, the only holder
 * type created here.
 */
public class AdnInfoAdapter extends RecyclerView.Adapter {

    private final Activity mAct;
    private final List<AdnInfoBean> list;
    private OnItemClickListener listener;

    public AdnInfoAdapter(Activity act, List<AdnInfoBean> data) {
        this.mAct = act;
        this.list = data;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((AdnViewHolder)holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void onBindViewHolder(final AdnViewHolder holder, int position) {
        final AdnInfoBean bean = list.get(position);
        // The listener is looked up on each click, so it can be set or replaced after rows are
        // bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        holder.tvTitle.setText(bean.getAdnName());
        holder.ivAdn.setImageResource(bean.getAdnImg());
        // The adapter state is set on the container, icon and text together so all three reflect
        // isHasAdapter on every row.
        holder.llAdapter.setSelected(bean.isHasAdapter());
        holder.ivAdapter.setSelected(bean.isHasAdapter());
        holder.tvAdapter.setSelected(bean.isHasAdapter());

        // A numeric ADN name cannot be checked for SDK and Manifest
        try {
            // The parsed value is thrown away; the parse only decides the branch. "123" or "-5"
            // skip the catch and get the warning style, while "Foo", " 12" or a number beyond int
            // range throw and get the check style.
            Integer.parseInt(bean.getAdnName());
        } catch (NumberFormatException e) {
            // Both branches fully set background, icon, text and colour, because a recycled holder
            // may carry the other branch's styling.
            holder.llSdk.setBackgroundResource(R.drawable.amps_alert_bg_selector);
            holder.ivSdk.setImageDrawable(ContextCompat.getDrawable(mAct, R.drawable.amps_alert_selector));
            holder.tvSdk.setText("SDK");
            // A colour state list is used here so the text colour can follow the selected state
            // set a few lines below.
            holder.tvSdk.setTextColor(ContextCompat.getColorStateList(mAct, R.color.amps_alert_text_color_selector));
            holder.llManifest.setBackgroundResource(R.drawable.amps_alert_bg_selector);
            holder.ivManifest.setImageDrawable(ContextCompat.getDrawable(mAct, R.drawable.amps_alert_selector));
            holder.tvManifest.setText("Manifest");
            holder.tvManifest.setTextColor(ContextCompat.getColorStateList(mAct, R.color.amps_alert_text_color_selector));
            // Selected flags are applied after the resources are swapped in, so the new resources
            // display the SDK and Manifest results.
            holder.llSdk.setSelected(bean.isHasSDK());
            holder.ivSdk.setSelected(bean.isHasSDK());
            holder.tvSdk.setSelected(bean.isHasSDK());
            holder.llManifest.setSelected(bean.isHasManifest());
            holder.ivManifest.setSelected(bean.isHasManifest());
            holder.tvManifest.setSelected(bean.isHasManifest());

            // Returning here keeps the warning styling below from overwriting the check styling.
            return;
        }

        // The warning style applies only to names that parsed as int, and it sets the same fields
        // as the check branch.
        holder.llSdk.setBackgroundResource(R.drawable.shape_round_yellow_bg);
        holder.ivSdk.setImageResource(R.mipmap.icon_alert_warning);
        holder.tvSdk.setText("不支持检测");
        // getColor gives one fixed colour for every state, unlike the colour state list in the
        // check branch.
        holder.tvSdk.setTextColor(ContextCompat.getColor(mAct, R.color.color_yellow));
        holder.llManifest.setBackgroundResource(R.drawable.shape_round_yellow_bg);
        holder.ivManifest.setImageResource(R.mipmap.icon_alert_warning);
        holder.tvManifest.setText("不支持检测");
        holder.tvManifest.setTextColor(ContextCompat.getColor(mAct, R.color.color_yellow));
    }

    @NonNull
    @Override
    public AdnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mAct).inflate(R.layout.amps_item_adn_info, parent, false);
        return new AdnViewHolder(view);
    }

    /**
     * The holder looks up all eleven views once at creation so binding does no findViewById calls.
     */
    public static class AdnViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivAdn;
        private final TextView tvTitle;
        private final LinearLayout llAdapter;
        private final LinearLayout llSdk;
        private final LinearLayout llManifest;
        private final ImageView ivAdapter;
        private final ImageView ivSdk;
        private final ImageView ivManifest;
        private final TextView tvAdapter;
        private final TextView tvSdk;
        private final TextView tvManifest;

        public AdnViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAdn = itemView.findViewById(R.id.ivAdn);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            llAdapter = itemView.findViewById(R.id.llAdapter);
            llSdk = itemView.findViewById(R.id.llSdk);
            llManifest = itemView.findViewById(R.id.llManifest);
            ivAdapter = itemView.findViewById(R.id.ivAdapter);
            ivSdk = itemView.findViewById(R.id.ivSdk);
            ivManifest = itemView.findViewById(R.id.ivManifest);
            tvAdapter = itemView.findViewById(R.id.tvAdapter);
            tvSdk = itemView.findViewById(R.id.tvSdk);
            tvManifest = itemView.findViewById(R.id.tvManifest);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
