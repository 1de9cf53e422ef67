/*
 * Shows BasicInfoBean entries as two kinds of rows, chosen by isTitle. Title rows show only a
 * title. Content rows show a title plus either a text value or a tick icon. getIsRight decides: -1
 * shows the text, 1 shows the selected icon, and any other value shows the unselected icon.
 * Long-pressing the text copies the bean's content to the clipboard through CommonUtil.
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
import xyz.calretra.amps.debuggertool.bean.BasicInfoBean;
import xyz.calretra.amps.debuggertool.util.CommonUtil;

public class BasicInfoAdapter extends RecyclerView.Adapter {

    private Activity mAct;
    private List<BasicInfoBean> list;

    /**
     * getItemViewType returns these values and onCreateViewHolder branches on them, which ties
     * each row type to its matching holder.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_NORMAL = 0;

    public BasicInfoAdapter(Activity act, List<BasicInfoBean> data) {
        mAct = act;
        list = data;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).isTitle() ? TYPE_TITLE : TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BasicInfoBean data = list.get(position);
        // The same getItemViewType check is used here, so each cast matches the holder created for
        // that position's type.
        if (getItemViewType(position) == TYPE_TITLE) {
            ((TitleViewHolder)holder).tvTitle.setText(data.getTitle());
        } else {
            ContentViewHolder viewHolder = (ContentViewHolder)holder;
            viewHolder.tvTitle.setText(data.getTitle());
            // Both views are hidden before one is shown, so a recycled content row never shows
            // text and icon together.
            viewHolder.tvContent.setVisibility(View.GONE);
            viewHolder.ivContent.setVisibility(View.GONE);
            if (data.getIsRight() != -1) {
                viewHolder.ivContent.setVisibility(View.VISIBLE);
                // For example, getIsRight of 0 or 2 shows item_unselect; only exactly 1 shows
                // item_select.
                viewHolder.ivContent.setImageResource(data.getIsRight() == 1 ? R.mipmap.item_select : R.mipmap.item_unselect);
            } else {
                viewHolder.tvContent.setVisibility(View.VISIBLE);
                viewHolder.tvContent.setText(data.getContent());
            }
            // The listener is attached to tvContent, which is GONE in icon mode, so copying works
            // only in text mode; it captures this bind's bean and is replaced on rebind.
            viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommonUtil.copyToClipboard(mAct, data.getContent());
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = LayoutInflater.from(mAct).inflate(R.layout.amps_item_basic_info_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mAct).inflate(R.layout.amps_item_basic_info_content, parent, false);
            return new ContentViewHolder(view);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        public TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * The holder keeps both the text and the icon view because binding switches between them per
     * row.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;
        private ImageView ivContent;
        public ContentViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
            ivContent = itemView.findViewById(R.id.ivContent);
        }
    }
}
