/*
 * Runs as a started service that turns intent actions into heartbeat, floating-window, media-scan
 * and local-notification work. onCreate registers the push and login listeners with core modules,
 * and onDestroy removes them and stops the heartbeat and screen controller. The media scan counts
 * images and videos added since a stored checkpoint. When it finds five or more, it arms a
 * timestamp that checkWaitPush later consumes to post one of three localized notifications, at
 * most one every three days. Both local-notification paths call pushListener, which builds a
 * LoadingActivity intent and shows it through NotificationHelper; when a URI is given, an image is
 * loaded first. All persisted state lives in ConfigMng keys.
 */
package com.cylerix.videoeditor.service;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.cylerix.core.agent.PushServiceEvent;
import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.listener.PushNotifyListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.BaseBuss;
import com.cylerix.core.module.listener.LoginJniListener;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.Resource;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.android.compat.service.ServiceCompat;
import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.log.AppInitializer;
import app.heartbeat.HeartBusiness;
import app.notification.NotificationHelper;
import app.base.business.screen.ScreenStatusController;
import app.base.business.screen.ScreenStatusListener;
import app.share.SafeParser;
import app.share.TimeFormats;
import app.base.util.common.window.floating.FloatWindowManager;
import app.permission2.PermissionManager;
import app.editor.log.DateUtils;
import app.editor.log.UiLogger;

public class BusinessService extends ServiceCompat {
    /**
     * Each entry is a two-element list holding a BaseBuss at index 0 and the BussJNIListener added
     * to it at index 1, so unregisterBussListeners can pair them again; registerBussListeners
     * replaces the whole list each time it runs.
     */
    public ArrayList<ArrayList<Object>> bussListeners;
    /**
     * Registered with the notify module in onCreate; checkWaitPush and sendBackgroundUsePush also
     * call it directly, so every notification built in this class goes through showPushNotice.
     */
    public PushNotifyListener pushListener = (title, content, uri, extras) -> showPushNotice(title, content, uri, extras);
    public LoginJniListener loginListener = new LoginJniListener() {

        @Override
        public void onLogin() {
            // Registered with the login module, so each login callback restarts the heartbeat with
            // the current keep-live period.
            startHeartBeat();
        }
    };
    /**
     * Created eagerly, but startHeartBeat recreates it if the field has been set to null.
     */
    public HeartBusiness heartbeatTimer = new HeartBusiness();
    public NotificationHelper notificationHelper;
    /**
     * Created lazily on the first onStartCommand that has a non-null intent, and kept until
     * onDestroy stops it.
     */
    public ScreenStatusController screenStatusController;

    /**
     * 处理通知
     *
     */
    private void showPushNotice(String title, String content, Uri uri, Map extras) {
        // Any exception inside is caught and printed, so a failure at any step, such as a
        // non-String extra value, results in no notification and no crash.
        try {
            UiLogger.logLink("onShowNotice");
            Intent noticeIntent = new Intent(this, LoadingActivity.class);
            noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            if (extras != null) {
                Set<String> set = extras.keySet();
                for (String key : set) {
                    Object value = extras.get(key);
                    // Values are cast to String, so extras must hold only String values; the
                    // ArrayMap<String, String> maps built by the local senders meet this.
                    bundle.putString(key, (String) value);
                }
            }
            noticeIntent.putExtras(bundle);
            // A unique data URI per notification keeps the PendingIntent from matching an earlier
            // one with the same request code 0, so FLAG_UPDATE_CURRENT does not replace the extras
            // of older notifications that are still shown.
            noticeIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            final PendingIntent pending = PendingIntent.getActivity(this, 0, noticeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Falls back to the app-name string when the title is null or empty.
            final String noticeTitle = TextUtils.isEmpty(title)
                    ? getString(com.cylerix.android.videoeditor.R.string.igg_app_name_link) : title;
            // With a URI the notification is posted only from onResourceReady, so a failed image
            // load shows nothing; returning false in both callbacks lets Glide continue its normal
            // handling.
            if (uri != null) {
                ImageShow.getInstance().loadBitmapUriListener(this, uri, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The notification id is DateUtils.getCurrentTimeSeconds cast to int, so
                        // two posts get different ids only when that value has changed between
                        // them.
                        getNotifier().show((int) DateUtils.getCurrentTimeSeconds(), noticeTitle, content, resource, pending);
                        return false;
                    }
                });
            } else {
                getNotifier().show((int) DateUtils.getCurrentTimeSeconds(), noticeTitle, content, null, pending);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each static starter wraps one action string in an explicit intent to this service and passes
     * it to startServiceCompat; the strings must match those compared in onStartCommand.
     */
    public static void startBackgroundPush(Context ctx) {
        Intent service = new Intent(ctx, BusinessService.class);
        service.setAction("action_background_use_push");
        startServiceCompat(ctx, service);
    }

    public static void startWaitPushCheck(Context ctx) {
        Intent service = new Intent(ctx, BusinessService.class);
        service.setAction("action_wait_push_check");
        startServiceCompat(ctx, service);
    }

    public static void startHeartService(Context ctx) {
        Intent serviceIntent = new Intent(ctx, BusinessService.class);
        serviceIntent.setAction("action_start_heart");
        startServiceCompat(ctx, serviceIntent);
    }

    public static void startPhotoCheck(Context ctx) {
        Intent service = new Intent(ctx, BusinessService.class);
        service.setAction("action_start_photo_check");
        startServiceCompat(ctx, service);
    }

    /**
     * check local photo
     */
    public final void checkLocalPhotos() {
        // Without read-storage permission the method returns before reading or writing the
        // checkpoint.
        if (!PermissionManager.getInstance().checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }
        UiLogger.logLink("startCheckLocalPhoto start");
        int photoContrastCount = 0;
        long newPhotoTime = 0;
        // The checkpoint holds the newest timestamp recorded by an earlier scan; 0 means no
        // baseline has been stored yet.
        long lastCheckTime = ConfigMng.getInstance().getLong(BusinessService.class.getName() + "_startCheckLocalPhoto_time", 0);
        ContentResolver resolver = this.getContentResolver();
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED};
        // The query sorts ascending by DATE_ADDED and the loop walks back from moveToLast, so the
        // newest rows come first and the scan can stop at the first row that is not newer than the
        // checkpoint.
        final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() != 0) {
            if (cursor.moveToLast()) {
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The timestamp compared against the checkpoint is DATE_ADDED.
                int modifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                do {
                    try {
                        String path = cursor.getString(dataIndex);
                        long lastModify = cursor.getLong(modifiedIndex);
                        File file = new File(path);
                        // Inside a do-while, continue jumps to the moveToPrevious condition, so
                        // rows whose file is missing are skipped without being counted.
                        if (!file.exists()) {
                            continue;
                        }
                        // Rows without a positive DATE_ADDED fall back to the file's modification
                        // time.
                        if (lastModify <= 0) {
                            lastModify = file.lastModified();
                        }
                        // Because rows are newest first, the first row at or before the checkpoint
                        // ends the scan, since every remaining row is older still.
                        if (lastCheckTime > 0 && lastCheckTime >= lastModify) {
                            break;
                        }
                        photoContrastCount++;
                        // The first counted item's timestamp becomes the candidate checkpoint;
                        // when there is no baseline yet, that one item is enough to record it, and
                        // the scan stops.
                        if (photoContrastCount == 1) {
                            newPhotoTime = lastModify;
                            if (lastCheckTime == 0) {
                                //the first time to record
                                break;
                            }
                        }
                        // Counting stops at five; for example, with eight new images the count
                        // halts at 5, and the video pass then adds at most one more before its own
                        // cap breaks.
                        if (photoContrastCount >= 5) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToPrevious());
            }
        }
        cursor.close();
        // On the first run the image count is reset to zero, so the video pass also stops after
        // its first item and only a timestamp is recorded.
        if (lastCheckTime == 0) {
            photoContrastCount = 0;
        }
        //photo end
        /////////////////////////////video
        ContentResolver videoResolver = this.getContentResolver();
        // A null projection returns all columns. Sorted ascending by DATE_ADDED and walked newest
        // first; the value compared is DATE_ADDED.
        final Cursor videoCursor = videoResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Video.Media.DATE_ADDED);
        if (videoCursor == null) {
            return;
        }
        // When the video table is empty the method returns here, before the first-run baseline is
        // written and before any count from images alone is checked.
        if (!videoCursor.moveToLast()) {
            videoCursor.close();
            return;
        }
        do {
            try {
                String path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                long lastModify = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                if (lastModify <= 0) {
                    lastModify = file.lastModified();
                }
                if (lastCheckTime > 0 && lastCheckTime >= lastModify) {
                    break;
                }
                photoContrastCount++;
                // A count of 1 here means no image was counted in this pass (or this is the first
                // run, after the reset), so the newer of this video's time and any image time
                // becomes the candidate.
                if (photoContrastCount == 1) {
                    if (lastModify > newPhotoTime) {
                        newPhotoTime = lastModify;
                    }
                    if (lastCheckTime == 0) {
                        //the first time to record
                        break;
                    }
                }
                // The cap is shared with images, so images and videos together must add up to five
                // new items.
                if (photoContrastCount >= 5) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (videoCursor.moveToPrevious());
        //video end
        videoCursor.close();
        // On the first run the newest image-or-video timestamp is stored as the baseline and
        // nothing is armed; for example, an image at 1000 and a video at 1200 store 1200.
        if (lastCheckTime == 0) {
            UiLogger.logLink("startCheckLocalPhoto end 存储第一次新装的比较时间点 ");
            ConfigMng.getInstance().putLong2(BusinessService.class.getName() + "_startCheckLocalPhoto_time", newPhotoTime);
            ConfigMng.getInstance().apply();
            return;//the first time to record
        }
        UiLogger.logLink("startCheckLocalPhoto end count " + photoContrastCount);
        // Five or more new items arm key_check_photo_push_time with the newest timestamp and move
        // the checkpoint forward to it. With fewer, the checkpoint stays where it was, so the same
        // items are counted again on the next scan.
        if (photoContrastCount >= 5) {
            ConfigMng.getInstance().putLong2("key_sd_photo_last_time", System.currentTimeMillis());
            // The detection time is also written to HeartBusiness's static field alongside the
            // config key.
            HeartBusiness.lastPhotoCheckTime = System.currentTimeMillis();
            //record last modify time
            ConfigMng.getInstance().putLong2("key_check_photo_push_time", newPhotoTime);
            ConfigMng.getInstance().putLong2(BusinessService.class.getName() + "_startCheckLocalPhoto_time", newPhotoTime);
            ConfigMng.getInstance().apply();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Listeners are registered once per service instance; onDestroy removes them.
        registerBussListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBussListeners();
        if (heartbeatTimer != null) {
            heartbeatTimer.stopTask();
        }
        if (screenStatusController != null) {
            screenStatusController.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips every action and leaves the screen controller unstarted.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        String action = intent.getAction();
        if ("action_start_heart".equals(action)) {
            startHeartBeat();
        } else if ("action_stop_heart".equals(action)) {
            if (heartbeatTimer != null) {
                heartbeatTimer.stopTask();
            }
        } else if ("action_float_set".equals(action)) {
            FloatWindowManager.start(this);
        }else if ("action_start_photo_check".equals(action)) {
            //check local photos
            try {
                checkLocalPhotos();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("action_wait_push_check".equals(action)) {
            checkWaitPush();
        } else if ("action_background_use_push".equals(action)) {
            sendBackgroundUsePush();
        }
        // Runs after every non-null start command; the null check inside
        // initScreenStatusController makes repeated calls do nothing.
        initScreenStatusController();
        return super.onStartCommand(intent, flags, startId);
    }

    public final void startHeartBeat() {
        if (heartbeatTimer == null) {
            heartbeatTimer = new HeartBusiness();
        }
        boolean needKeepLive = AppInitializer.isKeepLiveEnabled();
        // Keep-live mode passes 120 to startTask and otherwise 30, in whatever unit
        // HeartBusiness.startTask uses.
        int attachPeriod = needKeepLive ? 120 : 30;
        heartbeatTimer.startTask(attachPeriod);
    }

    public final void checkWaitPush() {
        // This key is armed by checkLocalPhotos and reset to 0 after a notification is sent, so 0
        // means nothing is pending.
        long startTime = ConfigMng.getInstance().getLong("key_check_photo_push_time", 0);
        if (startTime == 0) {
            return;
        }
        UiLogger.logLink("checkWaitPush start ");
        // Only the formatted hour ("HH", 00–23) and date (yyyyMMdd) fields are compared, not elapsed
        // time. Example: armed on the 30th, now the 2nd of the next month gives a positive dayMiuns.
        long hourMinus = SafeParser.toLong(TimeFormats.formatTimestamp(System.currentTimeMillis(), "HH")) - SafeParser.toLong(TimeFormats.formatTimestamp(startTime, "HH"));
        long dayMiuns = SafeParser.toLong(TimeFormats.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd")) - SafeParser.toLong(TimeFormats.formatTimestamp(startTime, "yyyyMMdd"));

        long lastPushTime = ConfigMng.getInstance().getLong("key_last_photo_push_time", 0);
        // Three days is 259,200,000 ms since the last notification from this method; when
        // lastPushTime is 0 the check always passes.
        if (System.currentTimeMillis() - lastPushTime < 3 * 24 * 60 * 60 * 1000L) {
            UiLogger.logLink("checkWaitPush 推送间隔不足3天");
            return;
        }

        // The current date must be later than the arming day.
        if (dayMiuns <= 0) {
            UiLogger.logLink("checkWaitPush 天数差 " + dayMiuns);
            return;
        }
        UiLogger.logLink("checkWaitPush 时差 " + hourMinus);
        // The current HH must also be at or past the arming hour.
        if (hourMinus >= 0) {
            // nextInt(30) returns 0 to 29, and % 3 maps exactly ten of those values to each
            // result, so the three variants are equally likely.
            int mathPush = (new Random().nextInt(30) % 3);
            // Prefers the Resources from the Resource singleton and falls back to the service's
            // own when that returns null.
            Resources res = Resource.getInstance().getResources();
            if (res == null) {
                res = getResources();
            }
            String title = "";
            String content = "";
            String pushId;
            if (mathPush == 0) {
                title = res.getString(com.cylerix.R.string.push_title_push1);
                content = res.getString(com.cylerix.R.string.push_txt_push1);
                pushId = "C1";
            } else if (mathPush == 1) {
                title = res.getString(com.cylerix.R.string.push_title_push2);
                content = res.getString(com.cylerix.R.string.push_txt_push2);
                pushId = "C2";
            } else {
                title = res.getString(com.cylerix.R.string.push_title_push3);
                content = res.getString(com.cylerix.R.string.push_txt_push3);
                pushId = "C3";
            }
            UiLogger.logLink("checkWaitPush  " + content);
            PushServiceEvent.onEvent(pushId);
            ArrayMap<String, String> extras = new ArrayMap<>();
            extras.put("push_id", pushId);
            extras.put("push_type", "feature");
            extras.put("server_push_type", String.valueOf(30000));
            extras.put("server_push_timestamp", String.valueOf(System.currentTimeMillis()));
            // The uri is null, so showPushNotice posts at once without an image, and the extras
            // become String entries in the LoadingActivity intent's bundle.
            pushListener.onPushReceived(title, content, null, extras);
            // Stores the send time for the three-day gap and disarms the trigger, so each arming
            // produces at most one notification.
            ConfigMng.getInstance().putLong2("key_last_photo_push_time", System.currentTimeMillis());
            ConfigMng.getInstance().putLong2("key_check_photo_push_time", 0);
            ConfigMng.getInstance().apply();
        } else {
            // The trigger stays armed, so a later call can still send once the hour condition
            // holds.
            UiLogger.logLink("checkWaitPush 不在同一个时间点");
        }

    }

    public final void sendBackgroundUsePush() {
        // Chooses among three variants the same way as checkWaitPush, but with no throttle and no
        // config writes, so each action_background_use_push start posts one notification.
        int randomValue = new Random().nextInt(30) % 3;
        Resources res = Resource.getInstance().getResources();
        if (res == null) {
            res = getResources();
        }
        String title = "";
        String content = "";
        String pushId;
        if (randomValue == 0) {
            title = res.getString(com.cylerix.R.string.push_title_push4);
            content = res.getString(com.cylerix.R.string.push_txt_push4);
            pushId = "D1";
        } else if (randomValue == 1) {
            title = res.getString(com.cylerix.R.string.push_title_push5);
            content = res.getString(com.cylerix.R.string.push_txt_push5);
            pushId = "D2";
        } else {
            title = res.getString(com.cylerix.R.string.push_title_push6);
            content = res.getString(com.cylerix.R.string.push_txt_push6);
            pushId = "D3";
        }
        UiLogger.logLink("checkBackgroundUsePush  " + content);
        PushServiceEvent.onEvent(pushId);
        final ArrayMap<String, String> extras = new ArrayMap<String, String>();
        extras.put("push_id", pushId);
        extras.put("push_type", "feature");
        extras.put("server_push_type", String.valueOf(30000));
        extras.put("server_push_timestamp", String.valueOf(System.currentTimeMillis()));
        // Only this path adds jump_page, which reaches LoadingActivity as a String extra.
        extras.put("jump_page", String.valueOf(1000));
        pushListener.onPushReceived(title, content, null, extras);
    }

    /**
     * Returns early once a controller exists, so only one screen listener is started per service
     * instance.
     */
    public final void initScreenStatusController() {
        if (screenStatusController != null) {
            return;
        }
        screenStatusController = new ScreenStatusController(this);
        screenStatusController.setListener(new ScreenStatusListener() {
            // All three screen callbacks only log.
            @Override
            public void onScreenOn() {
                UiLogger.logLink("initScreenStatusController onScreenOn");
            }

            @Override
            public void onUserPresent() {
                UiLogger.logLink("initScreenStatusController userPresent");
            }

            @Override
            public void onScreenOff() {
                UiLogger.logLink("initScreenStatusController onScreenOff");
            }
        });
        screenStatusController.start();
    }


    public final void registerBussListeners() {
        // Builds a new list on each call; onCreate is the only caller in this class.
        bussListeners = new ArrayList<>();
        registerBuss(CoreService.getInstance().getNotifyModule(), pushListener);
        registerBuss(CoreService.getInstance().getLoginModule(), loginListener);
    }

    /**
     * Stores the module and listener pair before adding the listener, so unregisterBussListeners
     * can remove it from the same module.
     */
    public final void registerBuss(BaseBuss bus, BussJNIListener push) {
        ArrayList<Object> iv = new ArrayList<>(2);
        iv.add(bus);
        iv.add(push);
        bussListeners.add(iv);
        bus.addListener(push);
    }

    public final void unregisterBussListeners() {
        if (bussListeners == null) {
            return;
        }
        // Removes each listener from the module it was added to, reading the index 0 and index 1
        // layout written by registerBuss.
        for (int i = 0, size = bussListeners.size(); i < size; i++) {
            ArrayList<Object> v = bussListeners.get(i);
            ((BaseBuss) v.get(0)).removeListener((BussJNIListener) v.get(1));
        }
    }

    /**
     * Creates one NotificationHelper bound to this service on first use and reuses it after that.
     */
    public final NotificationHelper getNotifier() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(this);
        }
        return notificationHelper;
    }
}
