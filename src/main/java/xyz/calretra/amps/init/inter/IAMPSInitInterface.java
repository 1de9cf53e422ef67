package xyz.calretra.amps.init.inter;

import android.content.Context;

import xyz.calretra.amps.model.AMPSGlobalModel;

/**
 * 类描述：SDK初始化
 */
public interface IAMPSInitInterface {

    void init(Context context, String appId);

    AMPSGlobalModel getGlobalModel();
}
