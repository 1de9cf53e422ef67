/*
 * Puts a click-reporting proxy in place of the listener held deep inside a channel's interstitial
 * or splash ad object. The caller's HookListener then hears of SDK click callbacks, while the
 * SDK's own listener still gets every call. Each method walks a fixed chain by reflection: a
 * private field of the ad, a field of that object, a public no-arg method returning a holder, and
 * the holder's listener field. Any missing link, null value or reflection error leaves the ad
 * unchanged and only logs the failure. The two methods differ only in field and method names and
 * log text.
 */
package xyz.calretra.amps.channel.fl.collection.hook;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import xyz.calretra.amps.tool.AMPSLogUtil;

/**
 * 类描述：Hook工具类
 */
public class AdHookUtils {

    private static final String TAG = "AdHookUtils";

    /**
     * Called on whatever thread the SDK uses for onADClicked, before the original listener runs.
     */
    public interface HookListener {
        void onRealClicked();
    }

    /**
     * getDeclaredField on the runtime class finds only fields that class itself declares, so a
     * subclass instance throws NoSuchFieldException, which is logged below.
     */
    public static void hookInterstitialAd(Object channelAdObject, final HookListener hookListener) {
        try {
            if (channelAdObject != null) {
                Field mIAIField = channelAdObject.getClass().getDeclaredField("mIAI");
                mIAIField.setAccessible(true);
                Object mIAIObject = mIAIField.get(channelAdObject);

                if (mIAIObject != null) {
                    Field adImplField = mIAIObject.getClass().getDeclaredField("K");
                    adImplField.setAccessible(true);
                    Object adImplObject = adImplField.get(mIAIObject);
                    if (adImplObject != null) {
                        // getMethod finds public methods only, inherited ones included, unlike the
                        // getDeclaredField lookups.
                        Method holderMethod = adImplObject.getClass().getMethod("n");
                        Object listenerHolder = holderMethod.invoke(adImplObject);

                        if (listenerHolder != null) {
                            Field listenerField = listenerHolder.getClass().getDeclaredField("j");
                            listenerField.setAccessible(true);
                            // If this is called twice on the same ad, the second call reads the
                            // first proxy here and wraps it, so each click reaches both hook
                            // listeners.
                            final Object originalListener = listenerField.get(listenerHolder);
                            if (originalListener != null) {
                                // Wrap the SDK listener in a proxy that reports real clicks, then forwards every call
                                Object proxyInstance = Proxy.newProxyInstance(listenerField.getType().getClassLoader(),
                                        new Class[]{listenerField.getType()}, new InvocationHandler() {
                                            @Override
                                            public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                                                // Matched by method name only; the hook listener
                                                // runs before the original listener gets the call.
                                                if ("onADClicked".equals(method.getName())) {
                                                    if (hookListener != null) {
                                                        hookListener.onRealClicked();
                                                    }
                                                    AMPSLogUtil.d(TAG, "Hooked Interstitial Real Click!");
                                                }
                                                // Forwards the same arguments and returns the
                                                // original's result. An exception from the original
                                                // comes wrapped in InvocationTargetException, which
                                                // the proxy rethrows to the SDK as
                                                // UndeclaredThrowableException unless the interface
                                                // method declares it.
                                                return method.invoke(originalListener, args);
                                            }
                                        });
                                // The field is set last, so an earlier failure leaves the SDK with
                                // its original listener.
                                listenerField.set(listenerHolder, proxyInstance);
                                AMPSLogUtil.d(TAG, "Hook InterstitialAd Success");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; the caller cannot tell whether the hook took
            // effect.
            AMPSLogUtil.d(TAG, "Hook InterstitialAd Failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same chain as the interstitial hook, with the splash ad's own field and method names.
     */
    public static void hookSplashAd(Object channelAdObject, final HookListener hookListener) {
        try {
            if (channelAdObject != null) {
                Field mSPIField = channelAdObject.getClass().getDeclaredField("mSPI");
                mSPIField.setAccessible(true);
                Object mSPIObject = mSPIField.get(channelAdObject);

                if (mSPIObject != null) {
                    Field adImplField = mSPIObject.getClass().getDeclaredField("N");
                    adImplField.setAccessible(true);
                    Object adImplObject = adImplField.get(mSPIObject);
                    if (adImplObject != null) {
                        Method holderMethod = adImplObject.getClass().getMethod("J");
                        Object listenerHolder = holderMethod.invoke(adImplObject);

                        if (listenerHolder != null) {
                            Field listenerField = listenerHolder.getClass().getDeclaredField("j");
                            listenerField.setAccessible(true);
                            final Object originalListener = listenerField.get(listenerHolder);
                            if (originalListener != null) {
                                // Wrap the SDK listener in a proxy that reports real clicks, then forwards every call
                                Object proxyInstance = Proxy.newProxyInstance(listenerField.getType().getClassLoader(),
                                        new Class[]{listenerField.getType()}, new InvocationHandler() {
                                            @Override
                                            public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
                                                if ("onADClicked".equals(method.getName())) {
                                                    if (hookListener != null) {
                                                        hookListener.onRealClicked();
                                                    }
                                                    AMPSLogUtil.d(TAG, "Hooked Splash Real Click!");
                                                }
                                                return method.invoke(originalListener, args);
                                            }
                                        });
                                // The field is set last here too, so a failure anywhere before it
                                // changes nothing.
                                listenerField.set(listenerHolder, proxyInstance);
                                AMPSLogUtil.d(TAG, "Hook SplashAd Success");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AMPSLogUtil.d(TAG, "Hook SplashAd Failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
