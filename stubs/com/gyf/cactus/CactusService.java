/*
 * Part of the small working replacement for the keep-alive library (see Cactus): the foreground
 * service that shows Cactus's notification, plays its music when that is on, and passes the
 * screen turning on and off to the app as the com.keeplive.screenon / screenoff broadcasts.
 */
package com.gyf.cactus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class CactusService extends Service {
    private static final String TAG = "CactusService";

    /** The running service, or null. */
    static CactusService running;

    private final Cactus cactus = Cactus.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent forward = new Intent(Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "com.keeplive.screenon" : "com.keeplive.screenoff");
            forward.setPackage(context.getPackageName());
            context.sendBroadcast(forward);
        }
    };

    private final Runnable playAgain = () -> {
        if (player != null) {
            player.start();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }
        showNotification();
        if (cactus.musicEnabled) {
            playMusic();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /** Posts the configured notification, or takes it away when the hide flag is on. */
    void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(cactus.channelId, cactus.channelName, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, cactus.channelId)
                .setContentTitle(cactus.title)
                .setContentText(cactus.content)
                .setSmallIcon(cactus.smallIcon)
                .setContentIntent(cactus.pendingIntent)
                .setOngoing(true);
        if (cactus.largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), cactus.largeIcon));
        }
        startForeground(cactus.serviceId, builder.build());
        if (cactus.hidden()) {
            stopForeground(true);
        }
    }

    private void playMusic() {
        try {
            player = MediaPlayer.create(this, cactus.musicId);
            if (cactus.musicInterval <= 0) {
                player.setLooping(true);
            } else {
                player.setOnCompletionListener(mp -> handler.postDelayed(playAgain, cactus.musicInterval));
            }
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "music failed: " + e);
        }
    }

    @Override
    public void onDestroy() {
        running = null;
        unregisterReceiver(screenReceiver);
        handler.removeCallbacks(playAgain);
        if (player != null) {
            player.release();
            player = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
