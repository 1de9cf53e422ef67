package xyz.calretra.amps.tool;

import android.util.Log;

/**
 * 类描述：SDK日志工具
 */
public class AMPSLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
