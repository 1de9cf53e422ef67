package xyz.calretra.amps.model;

import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;

/**
 * 类描述：SDK全局数据，持有初始化时拉取的配置
 */
public class AMPSGlobalModel {
    private AMPSConfigResponseModel configureResponseModel;

    public AMPSConfigResponseModel getConfigureResponseModel() {
        return configureResponseModel;
    }

    public void setConfigureResponseModel(AMPSConfigResponseModel configureResponseModel) {
        this.configureResponseModel = configureResponseModel;
    }
}
