/*
 * Runs the app's services and handlers once startToMain has brought the app to its main screen,
 * and checks the notifications and files they produce. Started-service intents are pulled from
 * Robolectric's queue and delivered by hand. runStarted hands every queued BusinessService command
 * to one service instance and settles the main thread after each. The photo test also moves the
 * main looper's clock on to reach the next beat, and it clears the static
 * HeartBusiness.lastPhotoCheckTime before and after so the value does not leak into other tests.
 */
package com.cylerix.videoeditor.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.cylerix.core.push.PushListenerService;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.media.MediaStartTest;
import com.cylerix.videoeditor.acra.CustomACRACrashSend;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.heartbeat.HeartBusiness;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's services and handlers, as the system runs them once the app has started. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ServicesTest extends MediaStartTest {

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() throws Exception {
        startToMain();
        Application app = RuntimeEnvironment.getApplication();
        Intent heart = null;
        // Every started service is drained from the queue and the last BusinessService intent is
        // kept, so the service starts with the intent the app itself sent.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (BusinessService.class.getName().equals(next.getComponent().getClassName())) heart = next;
        }
        assertNotNull("the start ran no BusinessService", heart);
        Robolectric.buildService(BusinessService.class, heart).create().startCommand(0, 1);

        Map<String, String> data = new HashMap<>();
        data.put("title", "New templates");
        data.put("content", "Come and see");
        // The message's data carries the title and content. The test later finds the resulting
        // notification by that title.
        Robolectric.setupService(PushListenerService.class).onMessageReceived(new RemoteMessage("server", data, null));
        idle();

        Notification push = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Notifications are matched by title, because start-up may post others.
            if ("New templates".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) push = n;
        }
        assertNotNull("no notification for the message", push);
        // getSavedIntent returns the intent the PendingIntent wraps, and tapping the notice must
        // open the launcher screen.
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aCrashIsWrittenToTheCrashFile() throws Exception {
        startToMain();
        Application app = RuntimeEnvironment.getApplication();
        CrashReportData report = new CrashReportData();
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: broken\n\tat a.B.c(B.java:1)");
        // The sender gets a report holding only a stack trace, and create is passed null as its
        // second argument.
        new CustomACRACrashSend().create(app, null).send(app, report);

        // The file at FileUtil.getLogTxtPath must hold the exception line and also the text
        // AccountInfo, neither of which alone is enough.
        String written = new String(Files.readAllBytes(new File(FileUtil.getLogTxtPath(app)).toPath()));
        assertTrue(written, written.contains("IllegalStateException: broken") && written.contains("AccountInfo"));
    }

    @Test
    public void newPhotosInTheStoreBecomeANotificationThatOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera");
        long day = TimeUnit.DAYS.toMillis(1), now = System.currentTimeMillis();
        // Two media from three days ago are stored before the app starts. According to the comment
        // below, the first beat records the newest of them.
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, taken(camera, "old.png", now - 3 * day), "image/png", 0);
        addToStore(Video.Media.EXTERNAL_CONTENT_URI, taken(camera, "old.mp4", now - 3 * day), "video/mp4", 1000);
        // The static check time is cleared so the first beat starts afresh. The finally block
        // clears it again so later tests do not inherit it.
        HeartBusiness.lastPhotoCheckTime = 0;
        try {
            // Read access to storage is granted after start and before the service queries the
            // store.
            shadowOf(startToMain().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // A single service instance receives every command, so whatever the first beat keeps
            // is still there for the second.
            BusinessService service = Robolectric.buildService(BusinessService.class).create().get();
            runStarted(service); // the heart's first beat keeps the time of the store's newest medium
            for (int i = 0; i < 5; i++) {
                // Five pictures from one day ago, newer than the three-day-old media stored
                // before.
                addToStore(Images.Media.EXTERNAL_CONTENT_URI, taken(camera, i + ".png", now - day), "image/png", 0);
            }
            // The main looper's clock moves on 31 seconds, so work the first beat delayed runs
            // before the queued commands are delivered again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            runStarted(service); // the next beat finds them, and a day later the notice is due
        } finally {
            HeartBusiness.lastPhotoCheckTime = 0;
        }
        Notification notice = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The notice may carry any of three titles, so all three strings are tried.
            if (app.getString(com.cylerix.R.string.push_title_push1).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || app.getString(com.cylerix.R.string.push_title_push2).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || app.getString(com.cylerix.R.string.push_title_push3).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                notice = n;
            }
        }
        assertNotNull("no notification for the new photos", notice);
        assertEquals(LoadingActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A camera file taken at that time. */
    private static File taken(File dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The file's modification time is set to the given moment, for example now minus three
        // days for old.png.
        file.setLastModified(time);
        return file;
    }

    /** Runs the commands that the app has sent to BusinessService, as the system delivers them. */
    private static void runStarted(BusinessService service) {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the whole queue, dropping intents for other services. Each BusinessService
        // command is delivered in order with start id 1, and the main thread settles after each so
        // that its posted work runs before the next command.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (BusinessService.class.getName().equals(next.getComponent().getClassName())) {
                service.onStartCommand(next, 0, 1);
                idle();
            }
        }
    }
}
