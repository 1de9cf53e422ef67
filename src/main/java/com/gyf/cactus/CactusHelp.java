/*
 * Wraps the object returned by Cactus.getInstance() with default notification settings and
 * forwards each setter and lifecycle call to it. It also runs a repeating task and turns a few
 * package-local broadcasts into calls on one OnAppBackgroudCallback listener. The constructor
 * registers MyBroadcastReceiver for four custom actions, and the receiver, the Timer tasks and the
 * Cactus background callback all read the same listener field. startExeckTask chooses a Timer or a
 * self-re-arming AlarmManager alarm, and those paths share timer, pendingIntent, isExecInterval,
 * interval and curProcess with the receiver and cancleTask. Set the listener before events are
 * expected, because events that arrive while it is null are dropped.
 */
package com.gyf.cactus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.gyf.cactus.callback.CactusBackgroundCallback;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class CactusHelp {


    Cactus cactus;
    Context context;
    /**
     * Registered in the constructor for the whole lifetime of this object; it dispatches on the
     * action string.
     */
    MyBroadcastReceiver myBroadcastReceiver;
    OnAppBackgroudCallback onAppBackgroudCallback;
    private boolean backgroundCallbackAdded;


    /**
     * Used only by the alarm path of startExeckTask and by cancleTask.
     */
    AlarmManager alarmManager;

    /**
     * Holds the most recent alarm PendingIntent so it can be cancelled; it stays null until
     * startExecAlarm first runs.
     */
    PendingIntent pendingIntent;
    /**
     * Replaced by each Timer-based schedule; cancelling it stops whichever Timer task is pending.
     */
    private Timer timer;


    // 保活常驻服务
    public CactusHelp(Context context) {
        cactus = Cactus.getInstance();
        // Debug defaults to off here; call setDebug afterwards to turn it on.
        cactus.isDebug(false);

        myBroadcastReceiver = new MyBroadcastReceiver();

        this.context = context;


        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Placeholder notification defaults; callers override them through the setters below
        // before calling register.
        cactus.setTitle("Test");
        cactus.setContent("test");


        // 设置小icon
        cactus.setSmallIcon(R.drawable.notification_big);

        cactus.setChannelId(""+System.currentTimeMillis());
        cactus.setChannelName("keeplive");

        // Math.random() is in [0,1), so the service id is an int from 0 to 9999999.
        cactus.setServiceId((int) (Math.random() * 10000000));
        // 设置播放的音乐
        cactus.setMusicId(R.raw.cactus);

        cactus. setChannelId("keeplive");



        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.keeplive.keeplive");
        intentFilter.addAction("com.keeplive.screenoff");
        intentFilter.addAction("com.keeplive.screenon");
        intentFilter.addAction("com.keeplive.alera");
        // From O onward the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
        // from this app reach it; earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(myBroadcastReceiver,intentFilter);
        }
    }
    public void setDebug(boolean isDebug) {
        cactus.isDebug(isDebug);
    }
    /**
     *
     * 设置是否播放音乐
     */
    public void setMusicEnabled(boolean isPlay) {
        cactus.setMusicEnabled(isPlay);
    }
    /**
     *
     * 设置音源
     */
    public void setMusicId(int sourceId) {
        cactus.setMusicId(sourceId);
    }






    /**
     * Returns true only when app notifications are enabled and the given channel exists.
     * NotificationManagerCompat returns a null channel below O, so the result is always false
     * there.
     */
    public boolean checkAppNotification(Context context,String channelid){
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        //系统：判断当前应用的通知开关是否打开
        boolean b = managerCompat.areNotificationsEnabled();

        //系统：判断指定的渠道是否存在
        NotificationChannel channel = managerCompat.getNotificationChannel(channelid);

        return b &&channel!=null;
    }
    public void setChannelId(String channelId) {
        cactus.setChannelId(channelId);
    }

    public void goNotificationSetting(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The package and uid go in under both the Settings keys and plain string keys, so
            // settings screens that read either set can find this app.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID",context.getApplicationInfo().uid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            // 出现异常则跳转到应用设置界面
            e.printStackTrace();
            // Fallback when the notification settings screen can't be opened: the app's details
            // page is opened for this package instead.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * Any failure is only logged, and the existing pending intent is left as it was.
     */
    public void setPendingIntent(Activity activity) {
        try {
            // Targets the activity's own class, so tapping the notification brings that activity
            // back, resetting its task if needed.
            Intent intent = new Intent(activity, activity.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent. FLAG_IMMUTABLE
            );
            cactus.setPendingIntent (pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void setNotificationClick() {
        Intent notificationIntent = new Intent();
        // The receiver maps this action to onNotificationClick. With request code 0 this broadcast
        // PendingIntent stays apart from the alarm one, because the actions differ.
        notificationIntent.setAction("com.keeplive.keeplive");
        notificationIntent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,  PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        cactus.setPendingIntent(pendingIntent);
    }

    /**
     * Looks up the package, then its launcher activities, and starts the first one in a new task.
     * An uninstalled package returns quietly, and the outer catch logs anything else that fails,
     * including next() on an empty result.
     */
    public void doStartApplicationWithPackageName(Context context,String packagename) {
        try {


        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setChannelName(String name) {
        cactus.setChannelName(name);

    }

    // 设置标题
    public void setTitle(String title) {
        cactus.setTitle(title);
    }

    // 设置正文
    public void setContent(String content) {
        cactus.setContent(content);
    }

    public void setWorkerEnabled(boolean enabled) {
        cactus.setWorkerEnabled(enabled);
    }

    // 设置前台icon
    public void setSmallIcon(int resid) {
        cactus.setSmallIcon(resid);
    }

    // 设置大Icon
    public void setLargeIcon(int resid) {
        cactus.setLargeIcon(resid);
    }

    // 是否设置音乐
    public void setBackgroundMusicEnabled(boolean able) {
        cactus.setBackgroundMusicEnabled(able);
    }

    public void setMusicInterval(int time){
        cactus.setMusicInterval(time);
    }

    // 是否开启主线程
    public void setWorkOnMainThread(boolean is) {
        cactus.setWorkOnMainThread(is);
    }
    /**
     *
     * 开启服务
     */
    public void register(Context context) {
        cactus.register(context);
    }


    /**
     *
     * 关闭服务
     */
    public void unregister(Context context) {
        cactus.unregister(context);
    }

    /**
     *
     * 更新通知栏
     */
    public void updateNotification(Context context) {
        cactus.updateNotification(context);
    }

    /**
     *
     * 是否运行
     */
    public boolean isRunning(Context context) {
        return cactus.isRunning(context);
    }
    /**
     *
     * 重启
     */
    public void restart(Context context) {
        cactus.restart(context);
    }

    // 隐藏通知栏
    public void hideNotification(boolean is) {
        // Both Cactus hide flags get the same value, so callers don't set the pre-O and post-O
        // cases apart.
        cactus.hideNotification(is);
        cactus.hideNotificationAfterO(is);
    }

    /**
     * 监听app前后台切换等事件，不用的话可传null
     *
     * @param onAppBackgroudCallback
     */
    public void setOnAppBackgroudCallback(OnAppBackgroudCallback onAppBackgroudCallback) {
        this.onAppBackgroudCallback = onAppBackgroudCallback;
        if (backgroundCallbackAdded) {
            return;
        }
        // Set before adding, so however many times this is called only one
        // CactusBackgroundCallback is ever added to cactus.
        backgroundCallbackAdded = true;
        cactus.addBackgroundCallback(new CactusBackgroundCallback() {
            @Override
            public void onBackground(boolean background) {
                // Added once and read at event time, so a later call replaces the listener and
                // null mutes it.
                if (CactusHelp.this.onAppBackgroudCallback != null) {
                    CactusHelp.this.onAppBackgroudCallback.onBackground(background);

                }
            }
        });
    }





    /**
     * A random tag from 0 to 19999999 put on every alert broadcast. The receiver acts only on
     * alerts whose process extra equals it; a missing extra is read as 0.
     */
    private long curProcess=(long)(Math.random()*20000000);
    /**
     * True only while the alarm path is active; the receiver re-arms the alarm and runs the task
     * only when it is set.
     */
    private boolean isExecInterval = false;
    /**
     * The repeat period in ms for the alarm path, read by the receiver when it re-arms.
     */
    private   long interval=0;
    /**
     * Intervals under 60000 ms repeat on a Timer; longer ones use AlarmManager and re-arm on each
     * delivery. Any earlier Timer or alarm is cancelled first, so only one schedule runs at a time.
     */
    public  void startExeckTask(long delay, long interval){
        if(timer!=null)
        timer.cancel();

        // Example: interval 30000 repeats every 30 s on the Timer thread after delay. Interval
        // 300000 with delay 5000 sends one alert after 5 s, then the receiver re-arms every 300000
        // ms. With delay 120000 the first alarm is set directly.
        if(interval<60000) {
            // Cleared so that an alert from an earlier alarm schedule is ignored by the receiver
            // instead of being re-armed.
            isExecInterval=false;
            if(pendingIntent!=null)
                alarmManager.cancel(pendingIntent);
            // A new Timer is needed because a cancelled java.util.Timer refuses further schedules.
            timer=new Timer();
            TimerTask mTimerTask=new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread, unlike the alarm path,
                    // which calls back from onReceive.
                    if(onAppBackgroudCallback!=null)
                        onAppBackgroudCallback.onAleraTaskExec();
                }
            };
            // 毫秒
            timer.schedule(mTimerTask, delay, interval);
        }else{
            // Stored for the receiver, which re-arms the alarm with it on every tick.
            this.interval=interval;
            if(pendingIntent!=null)
                alarmManager.cancel(pendingIntent);

            isExecInterval=true;
            // A first delay under a minute is covered by a one-shot Timer that sends the same
            // broadcast the alarm would. Otherwise the first alarm is set at now plus delay.
            if(delay<60000){
                timer=new Timer();
                TimerTask mTimerTask=new TimerTask() {
                    @Override
                    public void run() {
                        // Same action, package and process extra as the alarm intent, so the
                        // receiver treats this first tick exactly like an alarm tick.
                        Intent notificationIntent = new Intent("com.keeplive.alera");
                        notificationIntent.setPackage(context.getPackageName());
                        notificationIntent.putExtra("process",curProcess);
                        context.sendBroadcast(notificationIntent);
                    }
                };
                // 毫秒
                timer.schedule(mTimerTask, delay);
            }else{
                startExecAlarm(delay);
            }

        }
    }

    /**
     * Sets a single alarm-clock alarm after ms from now. It fires once, so the receiver must
     * call this again for the next tick.
     */
    private void startExecAlarm(long after) {
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.keeplive.alera");
        notificationIntent.setPackage(context.getPackageName());
        notificationIntent.putExtra("process",curProcess);


        // Same action and request code each time, so FLAG_UPDATE_CURRENT keeps one PendingIntent
        // identity, and cancelling the stored field cancels the pending alarm.
        pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent,  PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        // The trigger time is wall-clock ms, now plus after. The same PendingIntent also serves as
        // the alarm's show intent.
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo (System.currentTimeMillis()+after, pendingIntent), pendingIntent);
    }

    public void cancleTask(){
        try{
            // Cleared first, so an alert already on its way is not re-armed by the receiver after
            // the alarm is cancelled.
            isExecInterval=false;
        if(timer!=null)
        timer.cancel();
        // Cancels by PendingIntent identity, which covers the alarm set by the latest
        // startExecAlarm.
        if(pendingIntent!=null)
        alarmManager.cancel(pendingIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public void on(Context context) {


    }



    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs every received action, including ones this receiver then ignores.
            Log.i("xtf", "onReceive: "+intent.getAction());
            // The screen actions are custom strings in this app's filter; screenon calls
            // onScrrenListener with true and screenoff with false.
            if(Objects.equals(intent.getAction(), "com.keeplive.screenoff")){
                if(onAppBackgroudCallback!=null){
                    onAppBackgroudCallback.onScrrenListener(false);
                }

            }else if(Objects.equals(intent.getAction(), "com.keeplive.screenon")){
                if(onAppBackgroudCallback!=null)
                onAppBackgroudCallback.onScrrenListener(true);
            }else if(Objects.equals(intent.getAction(), "com.keeplive.keeplive")){
                if(onAppBackgroudCallback!=null)
                onAppBackgroudCallback.onNotificationClick();
            }else if(Objects.equals(intent.getAction(), "com.keeplive.alera")){
                // Alerts arriving while the Timer path is active, or after cancleTask, are dropped
                // without re-arming.
                if(isExecInterval) {
                    long process = intent.getLongExtra("process", 0);
                    if(process==curProcess) {
                        // Re-arms before calling back, so the next tick is set interval ms after
                        // this one is received. For example, an alert handled at time T with
                        // interval 300000 sets the next alarm for T+300000, so any handling delay
                        // adds to the schedule.
                        startExecAlarm(interval);
                        if (onAppBackgroudCallback != null)
                            onAppBackgroudCallback.onAleraTaskExec();
                    }
                }

            }


        }
    }










    /**
     * onBackground comes from the Cactus background callback, onScrrenListener and
     * onNotificationClick from the receiver, and onAleraTaskExec from either the Timer task or an
     * alarm tick.
     */
    public interface OnAppBackgroudCallback {
        public void onBackground(boolean isbackgroud);
        public void onScrrenListener(boolean isopen) ;
        public void onNotificationClick();
        public void onAleraTaskExec();
    }

}
