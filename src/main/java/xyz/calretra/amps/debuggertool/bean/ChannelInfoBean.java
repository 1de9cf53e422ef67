/*
 * One channel row of the ad testing screen: a seat id and a display name fixed at construction,
 * plus a selected flag that setSelected changes in place.
 */
package xyz.calretra.amps.debuggertool.bean;

/**
 * 类描述：测试页的一个渠道
 */
public class ChannelInfoBean {
    private final String seatId;
    private final String channelName;
    private boolean selected;

    public ChannelInfoBean(String seatId, String channelName, boolean selected) {
        this.seatId = seatId;
        this.channelName = channelName;
        this.selected = selected;
    }

    public String getSeatId() {
        return seatId;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
