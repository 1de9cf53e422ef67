/*
 * Lists AdSourceModel entries, one row per source. Each row shows a network icon looked up by seat
 * id through CommonUtil, the source's space id, and a bidding badge. The badge is hidden only when
 * the bidding type is exactly "WF". Row clicks are passed as layout positions to an optional
 * listener, read when the click happens.
 */
package xyz.calretra.amps.debuggertool.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.bean.AdnStaticInfoBean;
import xyz.calretra.amps.debuggertool.util.CommonUtil;
import xyz.calretra.amps.model.config.response.AdSourceModel;

public class AdSourceListAdapter extends RecyclerView.Adapter {

    private final Activity mAct;
    private final List<AdSourceModel> list;
    private OnItemClickListener listener;

    public AdSourceListAdapter(Activity act, List<AdSourceModel> data) {
        this.mAct = act;
        this.list = data;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AdSourceHolder instances.
        onBindViewHolder((AdSourceHolder)holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void onBindViewHolder(final AdSourceHolder holder, int position) {
        final AdSourceModel adSourceModel = list.get(position);
        // Each bind replaces the previous click listener on the recycled row, and the position is
        // read at click time rather than captured now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        // When the lookup returns null the icon is cleared, so a recycled holder does not keep
        // whatever icon its earlier row set.
        AdnStaticInfoBean adnStaticInfoBean = CommonUtil.getAdnStaticInfoBean(adSourceModel.getSeatId());
        if (adnStaticInfoBean != null) {
            holder.ivAdn.setImageResource(adnStaticInfoBean.getAdnImg());
        } else {
            holder.ivAdn.setImageDrawable(null);
        }
        holder.tvAdSourceId.setText(adSourceModel.getSpaceId());
        // The bidding type must be non-null; "WF" hides the badge, and any other value, including
        // an empty string, shows it.
        holder.tvBidding.setVisibility(adSourceModel.getBiddingType().equals("WF") ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public AdSourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mAct).inflate(R.layout.amps_item_ad_source_list, parent, false);
        return new AdSourceHolder(view);
    }

    public static class AdSourceHolder extends RecyclerView.ViewHolder {

        private final ImageView ivAdn;
        private final TextView tvAdSourceId;
        private final TextView tvBidding;

        public AdSourceHolder(@NonNull View itemView) {
            super(itemView);
            ivAdn = itemView.findViewById(R.id.ivAdn);
            tvAdSourceId = itemView.findViewById(R.id.tvAdSourceId);
            tvBidding = itemView.findViewById(R.id.tvBidding);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
