package com.gyf.cactus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.syvefen.aa.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CactusHelpTest {

    private Application app;
    private CactusHelp help;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private ServiceController<CactusService> service;

    private final CactusHelp.OnAppBackgroudCallback callback = new CactusHelp.OnAppBackgroudCallback() {
        public void onBackground(boolean isbackgroud) {
            events.add("background " + isbackgroud);
        }

        public void onScrrenListener(boolean isopen) {
            events.add("screen " + isopen);
        }

        public void onNotificationClick() {
            events.add("click");
        }

        public void onAleraTaskExec() {
            events.add("tick");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        help = new CactusHelp(app);
        help.hideNotification(false);
    }

    @After
    public void tearDown() {
        help.cancleTask();
        if (service != null && CactusService.running != null) {
            service.destroy();
        }
    }

    /** register, then the system's part: Robolectric only records the started service. */
    private void register() {
        help.register(app);
        service = Robolectric.buildService(CactusService.class, shadowOf(app).getNextStartedService()).create();
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void configuredServiceRunsShowsUpdatesHidesAndStops() {
        help.setTitle("Title");
        help.setContent("Content");
        help.setChannelId("channel-a");
        register();

        assertTrue(help.isRunning(app));
        assertEquals("Title", shadowOf(notification()).getContentTitle());
        assertEquals("Content", shadowOf(notification()).getContentText());
        assertEquals("channel-a", notification().getChannelId());

        help.setTitle("Updated");
        help.updateNotification(app);
        assertEquals("Updated", shadowOf(notification()).getContentTitle());

        help.hideNotification(true);
        help.updateNotification(app);
        assertNull(notification());
        assertTrue(help.isRunning(app));

        help.restart(app);
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertNotNull(shadowOf(app).getNextStartedService());

        help.unregister(app);
        service.destroy();
        assertFalse(help.isRunning(app));
    }

    @Test
    public void notificationCheckNeedsTheChannel() {
        assertFalse(help.checkAppNotification(app, "keeplive-check"));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .createNotificationChannel(new NotificationChannel("keeplive-check", "keeplive", NotificationManager.IMPORTANCE_LOW));

        assertTrue(help.checkAppNotification(app, "keeplive-check"));
    }

    @Test
    public void notificationSettingOpensAndFallsBackToAppDetails() {
        help.goNotificationSetting(app);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        List<Intent> started = new ArrayList<>();
        Context refusing = new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(intent.getAction())) {
                    throw new IllegalStateException("no settings screen");
                }
                started.add(intent);
            }
        };
        help.goNotificationSetting(refusing);

        assertEquals(1, started.size());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.get(0).getAction());
        assertEquals("package:" + app.getPackageName(), started.get(0).getDataString());
    }

    @Test
    public void notificationTapReachesTheCallback() throws Exception {
        help.setOnAppBackgroudCallback(callback);
        help.setNotificationClick();
        register();

        notification().contentIntent.send();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("click"), events);
    }

    @Test
    public void pendingIntentOpensTheGivenActivityOfTheAppsOwnPackage() {
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        help.setPendingIntent(activity);
        register();

        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(WXEntryActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void startsTheLauncherActivityOfAnInstalledPackageOnly() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName("com.other.app", "com.other.app.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        help.doStartApplicationWithPackageName(app, "com.unknown.app");
        assertNull(shadowOf(app).getNextStartedActivity());

        help.doStartApplicationWithPackageName(app, "com.other.app");
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void shortIntervalTicksOnTimerUntilCancelled() throws Exception {
        help.setOnAppBackgroudCallback(callback);

        help.startExeckTask(0, 40);
        Thread.sleep(300);
        help.cancleTask();
        int ticks = events.size();
        Thread.sleep(150);

        assertTrue(ticks >= 2);
        assertEquals(ticks, events.size());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void shortIntervalAfterALongOneLeavesNoAlarm() throws Exception {
        help.setOnAppBackgroudCallback(callback);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        help.startExeckTask(60000, 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();

        help.startExeckTask(60000, 50000);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(events.isEmpty());
    }

    @Test
    public void longIntervalUsesAnAlarmClockThatReArmsOnItsOwnToken() throws Exception {
        help.setOnAppBackgroudCallback(callback);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        help.startExeckTask(60000, 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm.getAlarmClockInfo());
        long token = shadowOf(alarm.operation).getSavedIntent().getLongExtra("process", 0);

        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("tick"), events);
        assertNotNull(alarms.getNextScheduledAlarm());

        app.sendBroadcast(new Intent("com.keeplive.alera").setPackage(app.getPackageName()).putExtra("process", token + 1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());

        help.cancleTask();
        app.sendBroadcast(new Intent("com.keeplive.alera").setPackage(app.getPackageName()).putExtra("process", token));
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void shortFirstDelayOfALongIntervalFiresByTimerThenArmsTheAlarm() throws Exception {
        help.setOnAppBackgroudCallback(callback);

        help.startExeckTask(0, 60000);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("tick"), events);
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void screenAndNotificationBroadcastsReachTheCallback() {
        String pkg = app.getPackageName();
        app.sendBroadcast(new Intent("com.keeplive.screenoff").setPackage(pkg));
        ShadowLooper.idleMainLooper();

        help.setOnAppBackgroudCallback(callback);
        app.sendBroadcast(new Intent("com.keeplive.screenoff").setPackage(pkg));
        app.sendBroadcast(new Intent("com.keeplive.screenon").setPackage(pkg));
        app.sendBroadcast(new Intent("com.keeplive.keeplive").setPackage(pkg));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("screen false", "screen true", "click"), events);
    }

    @Test
    public void backgroundAndForegroundReachTheCallback() {
        help.setOnAppBackgroudCallback(callback);
        register();

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.stop();
        activity.start();

        assertEquals(List.of("background false", "background true", "background false"), events);
    }
}
