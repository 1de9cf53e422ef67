/*
 * A checkable list of ChannelInfoBean rows showing channel name and seat id. Selection is stored
 * in the beans rather than the holders, so recycled rows rebind correctly. Bulk methods change
 * every bean and then refresh the whole list. The checked-change listener gets one call per seat
 * id for user clicks, selectAll and selectReverse. setSelectedIds and clearSelection change state
 * without calling it.
 */
package xyz.calretra.amps.debuggertool.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.bean.ChannelInfoBean;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * The list starts empty so getItemCount is 0 before setChannelList is called.
     */
    private List<ChannelInfoBean> channelList = new ArrayList<>();
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(String seatId, boolean isChecked);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbChannel;
        TextView tvChannelName;
        TextView tvChannelId;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            cbChannel = itemView.findViewById(R.id.cbChannel);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
            tvChannelId = itemView.findViewById(R.id.tvChannelId);
        }
    }

    public void setChannelList(List<ChannelInfoBean> list) {
        // The given list is kept by reference and its beans are changed in place; null becomes an
        // empty list.
        this.channelList = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The ids follow list order, and a seat id shared by two selected beans appears twice.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (ChannelInfoBean bean : channelList) {
            if (bean.isSelected()) {
                ids.add(bean.getSeatId());
            }
        }
        return ids;
    }

    // 恢复选中状态
    public void setSelectedIds(List<String> selectedIds) {
        // A null argument leaves the selection as it is, while an empty list clears every bean.
        // For ids ["a"] with beans a and b, a becomes selected and b unselected.
        if (selectedIds == null) return;
        for (ChannelInfoBean bean : channelList) {
            bean.setSelected(selectedIds.contains(bean.getSeatId()));
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (ChannelInfoBean bean : channelList) {
            bean.setSelected(true);
        }
        notifyDataSetChanged();
        // The listener is told about every bean, including those that were already selected.
        if (listener != null) {
            for (ChannelInfoBean bean : channelList) {
                listener.onCheckedChanged(bean.getSeatId(), true);
            }
        }
    }

    /**
     * For a selected and b unselected, the result is a unselected and b selected, and the listener
     * receives (a, false) then (b, true).
     */
    public void selectReverse() {
        for (ChannelInfoBean bean : channelList) {
            bean.setSelected(!bean.isSelected());
        }
        notifyDataSetChanged();
        if (listener != null) {
            for (ChannelInfoBean bean : channelList) {
                listener.onCheckedChanged(bean.getSeatId(), bean.isSelected());
            }
        }
    }

    /**
     * Unlike selectAll and selectReverse, this does not notify the listener.
     */
    public void clearSelection() {
        for (ChannelInfoBean bean : channelList) {
            bean.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.amps_item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        ChannelInfoBean bean = channelList.get(position);
        holder.tvChannelName.setText(bean.getChannelName());
        holder.tvChannelId.setText(bean.getSeatId());
        holder.cbChannel.setChecked(bean.isSelected());
        // Tapping the row toggles the bean and then syncs the checkbox to it, keeping the two
        // consistent.
        holder.itemView.setOnClickListener(v -> {
            bean.setSelected(!bean.isSelected());
            holder.cbChannel.setChecked(bean.isSelected());
            if (listener != null) listener.onCheckedChanged(bean.getSeatId(), bean.isSelected());
        });
        holder.cbChannel.setOnClickListener(v -> {
            // The CheckBox has already toggled itself when its click listener runs, so the bean
            // copies isChecked instead of toggling a second time.
            bean.setSelected(holder.cbChannel.isChecked());
            if (listener != null) listener.onCheckedChanged(bean.getSeatId(), bean.isSelected());
        });
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }
}
