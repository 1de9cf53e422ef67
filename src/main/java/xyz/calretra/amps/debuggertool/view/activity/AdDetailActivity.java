/*
 * Shows the details of one ad space whose id arrives in the launching Intent. onCreate reads the
 * id, looks up the matching SpaceModel in the mediation config held by AMPSSDKManager, and fills
 * the id and ad-type labels. It then calls initList, which flattens all of the space's ad source
 * lists into one RecyclerView; tapping a row opens AdSourceTestActivity with that row's space id.
 * initList reads both data and rvAdSource, so it must run after both are set.
 */
package xyz.calretra.amps.debuggertool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.util.CommonUtil;
import xyz.calretra.amps.debuggertool.view.adapter.AdSourceListAdapter;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.MediationModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

public class AdDetailActivity extends BaseActivity {
    private RecyclerView rvAdSource;

    private AdSourceListAdapter adapter;

    private List<AdSourceModel> list = new ArrayList<>();

    private SpaceModel data;
    private TextView tvSpaceId, tvAdType;
    private String spaceId;


    /**
     * 获取广告位的模型
     */
    private SpaceModel getSpaceModel(String spaceId){
        // Any exception along the SDK getter chain is caught and logged, so the page shows an
        // empty state instead of crashing. For example, a null model anywhere in the chain raises
        // a NullPointerException here. The first space whose id equals the argument wins.
        try{
            MediationModel mediationModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel().getConfigureResponseModel().getMediation();
            if(mediationModel != null){
                for(SpaceModel spaceModel : mediationModel.getSpaceList()){
                    // A null spaceId from the Intent never matches, so the method then returns
                    // null.
                    if(spaceModel.getSpaceId().equals(spaceId)){
                        return spaceModel;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void initList(){
        // 未找到广告位时显示空列表
        if(data != null){
            if(data.getS2sAdSourceList() != null){
                // Sources are appended in the fixed order S2s, C2s, Wf, Floor, Minor. list starts
                // empty and initList runs once from onCreate, so each source appears once for
                // every list it is in.
                list.addAll(data.getS2sAdSourceList());
            }
            if(data.getC2sAdSourceList() != null){
                list.addAll(data.getC2sAdSourceList());
            }
            if(data.getWfAdSourceList() != null){
                list.addAll(data.getWfAdSourceList());
            }
            if(data.getFloorAdSourceList() != null){
                list.addAll(data.getFloorAdSourceList());
            }
            if(data.getMinorAdSourceList() != null){
                list.addAll(data.getMinorAdSourceList());
            }
        }

        adapter = new AdSourceListAdapter(this, list);
        rvAdSource.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdSourceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same list the adapter was built over, so the tapped row
                // maps to the source at that index.
                AdSourceTestActivity.startActivity(mAct, list.get(position).getSpaceId());
            }
        });
    }

    public static void startActivity(Activity act, String spaceId){
        Intent intent = new Intent(act, AdDetailActivity.class);
        // The "spaceId" key must match the one onCreate reads back with getStringExtra.
        intent.putExtra("spaceId", spaceId);
        act.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.amps_activity_ad_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("广告位详情");
        tvSpaceId = findViewById(R.id.tvSpaceId);
        tvAdType = findViewById(R.id.tvAdType);

        rvAdSource = findViewById(R.id.rvAdSource);


        // This is null when the activity was started without the extra, and getSpaceModel then
        // finds no space.
        spaceId = getIntent().getStringExtra("spaceId");


        data = getSpaceModel(spaceId);

        if(data != null){
            tvSpaceId.setText(spaceId);
            String adType = CommonUtil.getAdType(data.getAdType());

            // For native spaces the render type comes from the first non-empty source list,
            // checked in the same order as initList. "0" labels the space self-rendered and any
            // other value labels it template. Example: with the S2s list empty and the first C2s
            // source's renderType "1", the label becomes 原生模板.
            if(adType.equals("原生")){
                // This default is used when every source list is null or empty, so such a native
                // space is labelled self-rendered.
                String renderType = "0";
                if(data.getS2sAdSourceList() != null && !data.getS2sAdSourceList().isEmpty()){
                    renderType = data.getS2sAdSourceList().get(0).getRenderType();
                }else if(data.getC2sAdSourceList() != null && !data.getC2sAdSourceList().isEmpty()){
                    renderType = data.getC2sAdSourceList().get(0).getRenderType();
                }else if(data.getWfAdSourceList() != null && !data.getWfAdSourceList().isEmpty()){
                    renderType = data.getWfAdSourceList().get(0).getRenderType();
                }else if(data.getFloorAdSourceList() != null && !data.getFloorAdSourceList().isEmpty()){
                    renderType = data.getFloorAdSourceList().get(0).getRenderType();
                }else if(data.getMinorAdSourceList() != null && !data.getMinorAdSourceList().isEmpty()){
                    renderType = data.getMinorAdSourceList().get(0).getRenderType();
                }

                if(renderType.equals("0")){
                    adType = "原生自渲染";
                }else{
                    adType = "原生模板";
                }
            }
            // When no space was found, neither label is set here.
            tvAdType.setText(adType + "广告");
        }



        initList();
    }

}
