/*
 * Small working replacement for the keep-alive library's entry point (com.gyf.cactus.Cactus),
 * which no registry serves: written from CactusHelp's calls alone. It keeps the configuration,
 * runs CactusService as a foreground service showing the configured notification, and tells its
 * background callbacks when the app goes to the background and comes back.
 */
package com.gyf.cactus;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.gyf.cactus.callback.CactusBackgroundCallback;

import java.util.ArrayList;
import java.util.List;

public class Cactus {
    private static final Cactus INSTANCE = new Cactus();

    String title;
    String content;
    int smallIcon;
    int largeIcon;
    String channelId;
    String channelName;
    int serviceId = 1;
    PendingIntent pendingIntent;
    int musicId;
    boolean musicEnabled;
    boolean backgroundMusicEnabled;
    int musicInterval;
    boolean workerEnabled;
    boolean workOnMainThread;
    boolean debug;
    boolean hideNotification;
    boolean hideNotificationAfterO;

    final List<CactusBackgroundCallback> backgroundCallbacks = new ArrayList<>();
    private Application watchedApplication;
    private int startedActivities;

    public static Cactus getInstance() {
        return INSTANCE;
    }

    public void isDebug(boolean debug) {
        this.debug = debug;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public void setMusicEnabled(boolean musicEnabled) {
        this.musicEnabled = musicEnabled;
    }

    public void setBackgroundMusicEnabled(boolean backgroundMusicEnabled) {
        this.backgroundMusicEnabled = backgroundMusicEnabled;
    }

    public void setMusicInterval(int musicInterval) {
        this.musicInterval = musicInterval;
    }

    public void setWorkerEnabled(boolean workerEnabled) {
        this.workerEnabled = workerEnabled;
    }

    public void setWorkOnMainThread(boolean workOnMainThread) {
        this.workOnMainThread = workOnMainThread;
    }

    public void hideNotification(boolean hide) {
        this.hideNotification = hide;
    }

    public void hideNotificationAfterO(boolean hide) {
        this.hideNotificationAfterO = hide;
    }

    public void addBackgroundCallback(CactusBackgroundCallback callback) {
        backgroundCallbacks.add(callback);
    }

    public void register(Context context) {
        watchLifecycle(context);
        Intent intent = new Intent(context, CactusService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public void unregister(Context context) {
        context.stopService(new Intent(context, CactusService.class));
    }

    public void restart(Context context) {
        unregister(context);
        register(context);
    }

    public boolean isRunning(Context context) {
        return CactusService.running != null;
    }

    /** Posts the current configuration again on the running service's notification. */
    public void updateNotification(Context context) {
        if (CactusService.running != null) {
            CactusService.running.showNotification();
        }
    }

    boolean hidden() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? hideNotificationAfterO : hideNotification;
    }

    private void watchLifecycle(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (application == watchedApplication) {
            return;
        }
        watchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (++startedActivities == 1) {
                    notifyBackground(false);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) {
                    startedActivities--;
                }
                if (startedActivities == 0) {
                    notifyBackground(true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void notifyBackground(boolean background) {
        for (CactusBackgroundCallback callback : new ArrayList<>(backgroundCallbacks)) {
            callback.onBackground(background);
        }
    }
}
