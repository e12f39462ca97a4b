/*
 * Posts a local notification that opens LoadingActivity unless the caller supplies its own
 * PendingIntent. show fills in a default title and intent. On API 26+ it makes sure the
 * high-importance channel exists and builds with the platform Notification.Builder; on older
 * releases it uses NotificationCompat. Both builders use the caller's bitmap as the large icon, or
 * the launcher icon when it is null. The NotificationManager is fetched once and cached.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cylerix.R;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;

public class NotificationHelper extends ContextWrapper {

    /**
     * This field is static and every constructor call overwrites it with a localized string. It is
     * the channel's display name and, in createCompatBuilder, also the channel id.
     */
    public static String channelName = "channel_name_1";
    public NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);
        channelName = context.getString(R.string.dlg_title_notice);
    }

    public static Bitmap getAppIconBitmap(Context packageName) {
        try {
            // Returns null when the launcher drawable is not a BitmapDrawable, because the failed
            // cast is caught, and also on any other exception.
            BitmapDrawable iconDrawable = (BitmapDrawable) packageName.getResources().getDrawable(R.mipmap.ic_launcher_icon);
            if (iconDrawable != null) {
                return iconDrawable.getBitmap();
            }
        } catch (Exception e) {
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel() {
        // This id must match the one createBuilder passes to Notification.Builder, or
        // notifications on API 26+ would target a channel that does not exist.
        NotificationChannel channel = new NotificationChannel(
                "channel_kidstime",
                channelName,
                NotificationManager.IMPORTANCE_HIGH
        );
        getNotificationManager().createNotificationChannel(channel);
    }

    public NotificationCompat.Builder createCompatBuilder(String title, String desp,
                                                          Bitmap smallIcon, PendingIntent pendingIntent) {
        if (smallIcon == null) {
            smallIcon = null;
        }
        // The passed bitmap becomes the large icon; the small icon is always the fixed ic_notice
        // resource.
        Bitmap largeIcon = smallIcon;
        if (largeIcon == null) {
            largeIcon = getAppIconBitmap(this);
        }

        // show uses this builder only below API 26, where NotificationCompat ignores the channel
        // id.
        return new NotificationCompat.Builder(getApplicationContext(), channelName)
                .setContentTitle(title)
                .setContentText(desp)
                .setSmallIcon(R.mipmap.ic_notice)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification.Builder createBuilder(String title, String desp,
                                              Bitmap smallIcon, PendingIntent pendingIntent) {
        if (smallIcon == null) {
            smallIcon = null;
        }
        Bitmap largeIcon = smallIcon;
        if (largeIcon == null) {
            largeIcon = getAppIconBitmap(this);
        }

        Notification.Builder builder = new Notification.Builder(getApplicationContext(),"channel_kidstime")
                .setContentTitle(title)
                .setContentText(desp)
                .setSmallIcon(R.mipmap.ic_notice)
                .setLargeIcon(largeIcon)
                .setNumber(1)
                .setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        return builder;
    }

    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public void show(int id, String title, String desp, Bitmap smallIcon, PendingIntent pendingIntent) {
        if (TextUtils.isEmpty(title)) {
            title = getString(com.cylerix.android.videoeditor.R.string.igg_app_name_link);
        }
        if (pendingIntent == null) {
            Intent notificationIntent = new Intent(this, LoadingActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A data URI unique to the millisecond makes each Intent differ under
            // Intent.filterEquals. With request code 0 and FLAG_UPDATE_CURRENT, a new notification
            // therefore gets its own PendingIntent instead of updating an older one.
            notificationIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            createChannel();
            Notification notification = createBuilder(title,
                    desp, smallIcon, pendingIntent).build();
            // Posting with an id already on screen replaces that notification.
            getNotificationManager().notify(id, notification);
        } else {
            Notification notification = createCompatBuilder(title,
                    desp, smallIcon, pendingIntent).build();
            getNotificationManager().notify(id, notification);
        }

    }

}
