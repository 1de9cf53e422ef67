/*
 * Static lookup tables, filled once when the class loads, that turn an ad type code into its
 * display name and a seat id into its ad network's name and icon. getAdType falls back to 未知 for
 * an unknown or null code, while getAdnStaticInfoBean returns null, so its callers show the raw
 * seat id instead.
 */
package xyz.calretra.amps.debuggertool.util;

import java.util.HashMap;
import java.util.Map;

import xyz.calretra.amps.debuggertool.R;
import xyz.calretra.amps.debuggertool.bean.AdnStaticInfoBean;

/**
 * 类描述：调试工具的广告类型与广告网络对照
 */
public class CommonUtil {

    private static final Map<String, String> AD_TYPES = new HashMap<>();
    private static final Map<String, AdnStaticInfoBean> ADN_INFOS = new HashMap<>();

    static {
        AD_TYPES.put("1", "开屏");
        AD_TYPES.put("2", "插屏");
        AD_TYPES.put("3", "横幅");
        AD_TYPES.put("4", "激励视频");
        AD_TYPES.put("5", "原生");

        ADN_INFOS.put("1", new AdnStaticInfoBean("穿山甲", R.drawable.amps_adn_csj));
        ADN_INFOS.put("2", new AdnStaticInfoBean("优量汇", R.drawable.amps_adn_gdt));
        ADN_INFOS.put("3", new AdnStaticInfoBean("快手", R.drawable.amps_adn_ks));
        ADN_INFOS.put("4", new AdnStaticInfoBean("百度", R.drawable.amps_adn_bd));
    }

    /**
     * 广告类型编码转名称，未知类型为"未知"
     */
    public static String getAdType(String adType) {
        // For example, "4" gives 激励视频, while "9" or null gives 未知.
        String name = AD_TYPES.get(adType);
        return name != null ? name : "未知";
    }

    /**
     * 按seatId取广告网络信息，未知时为null
     */
    public static AdnStaticInfoBean getAdnStaticInfoBean(String seatId) {
        // Only the seat ids "1" to "4" have an entry.
        return ADN_INFOS.get(seatId);
    }
}
