/*
 * Test screen of one ad source, opened with the source's space id. It finds that source among the
 * sources of every space in the SDK's mediation config and shows its space id and network.
 */
package xyz.calretra.amps.debuggertool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.bean.AdnStaticInfoBean;
import xyz.calretra.amps.debuggertool.util.CommonUtil;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

public class AdSourceTestActivity extends BaseActivity {

    /**
     * The "spaceId" extra is the key onCreate reads back.
     */
    public static void startActivity(Activity act, String spaceId){
        Intent intent = new Intent(act, AdSourceTestActivity.class);
        intent.putExtra("spaceId", spaceId);
        act.startActivity(intent);
    }

    /**
     * 按广告源的spaceId查找广告源
     */
    private AdSourceModel getAdSourceModel(String spaceId){
        try{
            for(SpaceModel spaceModel : AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel().getConfigureResponseModel().getMediation().getSpaceList()){
                for(List<AdSourceModel> list : Arrays.asList(spaceModel.getS2sAdSourceList(), spaceModel.getC2sAdSourceList(),
                        spaceModel.getWfAdSourceList(), spaceModel.getFloorAdSourceList(), spaceModel.getMinorAdSourceList())){
                    // A null list is read as an empty one, so it is skipped.
                    for(AdSourceModel source : list != null ? list : Arrays.<AdSourceModel>asList()){
                        if(source.getSpaceId().equals(spaceId)){
                            return source;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.amps_activity_ad_source_test;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("广告源测试");
        TextView tvSpaceId = findViewById(R.id.tvSpaceId);
        TextView tvAdnName = findViewById(R.id.tvAdnName);

        // Without the extra, spaceId is null, no source matches, and tvAdnName keeps its layout
        // text.
        String spaceId = getIntent().getStringExtra("spaceId");
        tvSpaceId.setText(spaceId);
        AdSourceModel source = getAdSourceModel(spaceId);
        // Only a found source changes tvAdnName.
        if(source != null){
            AdnStaticInfoBean adn = CommonUtil.getAdnStaticInfoBean(source.getSeatId());
            // A seat id that CommonUtil does not know is shown as it is.
            tvAdnName.setText(adn != null ? adn.getAdnName() : source.getSeatId());
        }
    }
}
