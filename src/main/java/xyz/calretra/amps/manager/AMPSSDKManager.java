package xyz.calretra.amps.manager;

import android.content.Context;

import xyz.calretra.amps.init.AMPSInitImpl;
import xyz.calretra.amps.init.inter.IAMPSInitInterface;

/**
 * 类描述：SDK入口，宿主以自己的appId启动SDK
 */
public class AMPSSDKManager {
    private static final AMPSSDKManager INSTANCE = new AMPSSDKManager();

    private final IAMPSInitInterface iampsInitInterface = new AMPSInitImpl();

    public static AMPSSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the app's mediation config; blocks on the network, so call it off the main thread.
     */
    public void init(Context context, String appId) {
        iampsInitInterface.init(context, appId);
    }

    public IAMPSInitInterface getIAMPSInitInterface() {
        return iampsInitInterface;
    }
}
