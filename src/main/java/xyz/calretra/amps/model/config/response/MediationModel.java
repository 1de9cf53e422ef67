package xyz.calretra.amps.model.config.response;

import java.util.List;

/**
 * 类描述：聚合配置，全部广告位
 */
public class MediationModel {
    private List<SpaceModel> spaceList;

    public List<SpaceModel> getSpaceList() {
        return spaceList;
    }
}
