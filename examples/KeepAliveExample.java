// Keep-alive helper: a host configures CactusHelp, registers the keep-alive service,
// taps its notification, runs a short repeating task, then stops everything.
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.gyf.cactus.CactusHelp;
import com.gyf.cactus.CactusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveExample {

    @Test
    public void keepAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The helper is built on the Application, and the same Application is passed to register,
        // isRunning and unregister.
        CactusHelp help = new CactusHelp(app);
        // Each callback just prints its event, so the output shows which events fired and in what
        // order.
        help.setOnAppBackgroudCallback(new CactusHelp.OnAppBackgroudCallback() {
            public void onBackground(boolean isbackgroud) { System.out.println("[keepalive] onBackground " + isbackgroud); }
            public void onScrrenListener(boolean isopen) { System.out.println("[keepalive] onScrrenListener " + isopen); }
            public void onNotificationClick() { System.out.println("[keepalive] onNotificationClick"); }
            public void onAleraTaskExec() { System.out.println("[keepalive] onAleraTaskExec"); }
        });
        // Title, content and the notification click are set before register, and the notification
        // read below is printed with its title and text.
        help.setTitle("Keep alive");
        help.setContent("running");
        help.setNotificationClick();
        help.register(app);
        // Robolectric only records a started service: the host's system part creates it
        ServiceController<CactusService> service = Robolectric.buildService(CactusService.class, shadowOf(app).getNextStartedService()).create();
        System.out.println("[keepalive] isRunning after register: " + help.isRunning(app));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification the shadow NotificationManager holds and prints its title,
        // text and channel id.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("[keepalive] notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText()
                + " on channel " + notification.getChannelId());
        // Fires the notification's PendingIntent as a tap would; idleMainLooper then runs whatever
        // that posted to the main thread.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();

        // An activity is built through setup and then stopped, which takes it through the onStop
        // step of its lifecycle.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.stop();

        // The task runs on real time during the 350 ms sleep until cancleTask; idleMainLooper then
        // delivers anything it posted to the main thread.
        help.startExeckTask(0, 100);
        Thread.sleep(350);
        help.cancleTask();
        ShadowLooper.idleMainLooper();

        help.unregister(app);
        // Like the start, a stop is only recorded, so the test destroys the service controller
        // itself when unregister asked for a stop.
        if (shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
        }
        System.out.println("[keepalive] isRunning after unregister: " + help.isRunning(app));
    }
}
