/*
 * An immutable pair of an ad network's display name and drawable resource id, which CommonUtil
 * keeps under the network's seat id.
 */
package xyz.calretra.amps.debuggertool.bean;

/**
 * 类描述：广告网络的名称与图标
 */
public class AdnStaticInfoBean {
    private final String adnName;
    private final int adnImg;

    public AdnStaticInfoBean(String adnName, int adnImg) {
        this.adnName = adnName;
        this.adnImg = adnImg;
    }

    public String getAdnName() {
        return adnName;
    }

    public int getAdnImg() {
        return adnImg;
    }
}
