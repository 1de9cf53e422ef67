package xyz.calretra.amps.model.config.response;

/**
 * 类描述：配置接口返回的数据
 */
public class AMPSConfigResponseModel {
    private MediationModel mediation;

    public MediationModel getMediation() {
        return mediation;
    }
}
