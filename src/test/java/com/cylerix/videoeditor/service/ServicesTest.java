package com.cylerix.videoeditor.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.cylerix.core.push.PushListenerService;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.videoeditor.AppStartTest;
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
public class ServicesTest extends AppStartTest {

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() throws Exception {
        startToMain();
        Application app = RuntimeEnvironment.getApplication();
        Intent heart = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (BusinessService.class.getName().equals(next.getComponent().getClassName())) heart = next;
        }
        assertNotNull("the start ran no BusinessService", heart);
        Robolectric.buildService(BusinessService.class, heart).create().startCommand(0, 1);

        Map<String, String> data = new HashMap<>();
        data.put("title", "New templates");
        data.put("content", "Come and see");
        Robolectric.setupService(PushListenerService.class).onMessageReceived(new RemoteMessage("server", data, null));
        idle();

        Notification push = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("New templates".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) push = n;
        }
        assertNotNull("no notification for the message", push);
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aCrashIsWrittenToTheCrashFile() throws Exception {
        startToMain();
        Application app = RuntimeEnvironment.getApplication();
        CrashReportData report = new CrashReportData();
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: broken\n\tat a.B.c(B.java:1)");
        new CustomACRACrashSend().create(app, null).send(app, report);

        String written = new String(Files.readAllBytes(new File(FileUtil.getLogTxtPath(app)).toPath()));
        assertTrue(written, written.contains("IllegalStateException: broken") && written.contains("AccountInfo"));
    }
}
