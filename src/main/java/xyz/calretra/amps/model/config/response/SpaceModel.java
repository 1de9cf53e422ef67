package xyz.calretra.amps.model.config.response;

import java.util.List;

/**
 * 类描述：广告位，及其按竞价方式分组的广告源
 */
public class SpaceModel {
    private String spaceId;
    private String adType;
    private List<AdSourceModel> s2sAdSourceList;
    private List<AdSourceModel> c2sAdSourceList;
    private List<AdSourceModel> wfAdSourceList;
    private List<AdSourceModel> floorAdSourceList;
    private List<AdSourceModel> minorAdSourceList;

    public String getSpaceId() {
        return spaceId;
    }

    public String getAdType() {
        return adType;
    }

    public List<AdSourceModel> getS2sAdSourceList() {
        return s2sAdSourceList;
    }

    public void setS2sAdSourceList(List<AdSourceModel> s2sAdSourceList) {
        this.s2sAdSourceList = s2sAdSourceList;
    }

    public List<AdSourceModel> getC2sAdSourceList() {
        return c2sAdSourceList;
    }

    public void setC2sAdSourceList(List<AdSourceModel> c2sAdSourceList) {
        this.c2sAdSourceList = c2sAdSourceList;
    }

    public List<AdSourceModel> getWfAdSourceList() {
        return wfAdSourceList;
    }

    public void setWfAdSourceList(List<AdSourceModel> wfAdSourceList) {
        this.wfAdSourceList = wfAdSourceList;
    }

    public List<AdSourceModel> getFloorAdSourceList() {
        return floorAdSourceList;
    }

    public void setFloorAdSourceList(List<AdSourceModel> floorAdSourceList) {
        this.floorAdSourceList = floorAdSourceList;
    }

    public List<AdSourceModel> getMinorAdSourceList() {
        return minorAdSourceList;
    }

    public void setMinorAdSourceList(List<AdSourceModel> minorAdSourceList) {
        this.minorAdSourceList = minorAdSourceList;
    }
}
