package xyz.calretra.amps.model.config.response;

/**
 * 类描述：广告源
 */
public class AdSourceModel {
    private String spaceId;
    private String seatId;
    private String renderType;
    private String biddingType;

    public String getSpaceId() {
        return spaceId;
    }

    public String getSeatId() {
        return seatId;
    }

    public String getRenderType() {
        return renderType;
    }

    public String getBiddingType() {
        return biddingType;
    }
}
