/*
 * Lists every ad space from the SDK's mediation config, sorted by ad type, and opens
 * AdDetailActivity for the tapped space. initData fills the list field before onCreate builds the
 * adapter over that same list. Sort order therefore equals row order, and click positions index
 * straight into the list.
 */
package xyz.calretra.amps.debuggertool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.view.adapter.AdListAdapter;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.config.response.MediationModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

public class AdListActivity extends BaseActivity {
    private RecyclerView rvAdList;

    private AdListAdapter adapter;

    private List<SpaceModel> list = new ArrayList<>();

    /**
     * 获取广告位的模型并按广告类型排序
     */
    private void initData(){
        MediationModel mediationModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel().getConfigureResponseModel().getMediation();
        // This throws if the mediation model or its space list is null. onCreate catches that, and
        // the page then shows no rows.
        list.addAll(mediationModel.getSpaceList());

        // 空值安全的排序：处理adType可能为null的情况
        list.sort((o1, o2) -> {
            // Nulls sort first, then plain String order, which is lexicographic. For example, the
            // types "1", "10", "2" stay in that order, not numeric order.
            String type1 = o1.getAdType();
            String type2 = o2.getAdType();

            // 两者都为null，相等
            if (type1 == null && type2 == null) return 0;
            // type1为null，排在前面
            if (type1 == null) return -1;
            // type2为null，type1排在后面
            if (type2 == null) return 1;

            // 两者都不为null，正常比较
            return type1.compareTo(type2);
        });
    }

    public static void startActivity(Activity act){
        Intent intent = new Intent(act, AdListActivity.class);
        act.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.amps_activity_ad_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("广告列表");
        rvAdList = findViewById(R.id.rvAdList);

        try {
            // Exceptions from the SDK chain or the sort are swallowed here, so the activity still
            // opens.
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 不管 initData() 是否成功，都要显示数据（即使是空列表）
        adapter = new AdListAdapter(mAct, list);
        rvAdList.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the space id is passed on; the detail page looks the space up again by that
                // id.
                AdDetailActivity.startActivity(mAct, list.get(position).getSpaceId());
            }
        });
    }
}
