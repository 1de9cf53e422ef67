/*
 * Shows a list of SpaceModel entries, one row per entry with its space id. A header label appears
 * only on the first row of each run of equal ad types, so the caller must pass entries already
 * ordered by ad type. If rows of one type are not next to each other, that type gets a second
 * header. Row clicks are passed as layout positions to an optional listener.
 */
package xyz.calretra.amps.debuggertool.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.util.CommonUtil;
import xyz.calretra.amps.model.config.response.SpaceModel;

/**
 * The adapter is not generic, so the framework's bind call receives a plain ViewHolder and has to
 * cast it.
 */
public class AdListAdapter extends RecyclerView.Adapter {

    private final Activity mAct;
    private final List<SpaceModel> list;
    private OnItemClickListener listener;

    public AdListAdapter(Activity act, List<SpaceModel> data) {
        this.mAct = act;
        this.list = data;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because onCreateViewHolder only ever returns AdListHolder.
        onBindViewHolder((AdListHolder)holder, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void onBindViewHolder(final AdListHolder holder, int position) {
        final SpaceModel adModel = list.get(position);
        // The listener is read at click time, so setting it after binding still takes effect, and
        // getLayoutPosition reports where the row is when it is clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        // Holders are recycled, so the header is hidden first; otherwise a row that once showed a
        // header would keep it.
        holder.tvAdType.setVisibility(View.GONE);
        // For ad types A, A, B, positions 0 and 2 show a header and position 1 does not; null
        // ad types, which sort first, compare equal to each other.
        if (position == 0 ||
                (position > 0 && !Objects.equals(list.get(position - 1).getAdType(), adModel.getAdType()))) {
            // 分组标题
            holder.tvAdType.setVisibility(View.VISIBLE);
            String adType = CommonUtil.getAdType(adModel.getAdType());
            holder.tvAdType.setText(adType + "广告");
        }
        holder.tvSpaceId.setText(adModel.getSpaceId());
    }

    @NonNull
    @Override
    public AdListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mAct).inflate(R.layout.amps_item_ad_list, parent, false);
        return new AdListHolder(view);
    }

    public static class AdListHolder extends RecyclerView.ViewHolder {

        private final TextView tvAdType;
        private final TextView tvSpaceId;

        public AdListHolder(@NonNull View itemView) {
            super(itemView);
            tvAdType = itemView.findViewById(R.id.tvAdType);
            tvSpaceId = itemView.findViewById(R.id.tvSpaceId);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
