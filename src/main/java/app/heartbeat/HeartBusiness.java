/*
 * Runs a recurring background check on each tick of a PeriodicTask: a launch report at most every
 * four hours, a photo scan, a business poll, a background-image push and a push-token retry. Each
 * job throttles itself with its own last-run timestamp, and the launch-report time is kept in
 * ConfigMng so its gap survives restarts. startTask replaces any running PeriodicTask and starts
 * it with this object as listener. The next tick is only scheduled when onTick reaches
 * task.fireTick().
 */
package app.heartbeat;

import android.Manifest;

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.HomeBgRLocalEntities;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.push.PushHelper;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.videoeditor.service.BusinessService;

import java.util.Calendar;
import java.util.TimeZone;

import app.share.SafeParser;
import app.share.TimeFormats;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import app.permission2.PermissionManager;

public class HeartBusiness implements PeriodicTask.TaskListener {

    public PeriodicTask task;

    public long lastBusinessTime;
    public long lastLaunchReportTime;
    public long lastBackgroundPushTime;


    @Override
    public void onTick(PeriodicTask task) {
        UiLogger.logDebug("HeartBusiness", "executeTask");
        // Zero means not yet loaded in this process, so the stored value is read once. If nothing
        // is stored it stays 0, and the report fires on the first tick.
        if (lastLaunchReportTime == 0) {
            lastLaunchReportTime = ConfigMng.getInstance().getLong("LAUNCH_REPORT", 0);
        }
        // 1000*60*60*4 = 14,400,000 ms, which is four hours.
        if (System.currentTimeMillis() - lastLaunchReportTime > 1000 * 60 * 60 * 4) {
            AgentEvent.report("launch");
            lastLaunchReportTime = System.currentTimeMillis();
            ConfigMng.getInstance().putLong("LAUNCH_REPORT", lastLaunchReportTime);
            ConfigMng.getInstance().apply();
        }
        try {

            checkPhoto();

            // This runs at most every five minutes, but on every tick while
            // StartupFlags.initialized is true. lastBusinessTime starts at 0, so the first tick
            // always polls.
            if (System.currentTimeMillis() - lastBusinessTime > 1000 * 60 * 5 || StartupFlags.initialized) {
                //业务轮询 5分钟一次
                BusinessService.startWaitPushCheck(CoreService.getInstance().getContext());
                lastBusinessTime = System.currentTimeMillis();
            }

            checkMainBackgroundPush();

            PushHelper.getInstance(CoreService.getInstance().getContext()).retryPostTokenIfFailed();

            // This posts the next tick after the configured interval. Because it is inside the
            // try, a step above that throws skips it and this chain posts no further tick.
            task.fireTick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decides whether to start the background-image push for the locally stored home background
     * entry. Every return past the throttle restamps lastBackgroundPushTime, so the next
     * evaluation waits the full delay whatever the outcome: one hour, or ten seconds while
     * StartupFlags.initialized is true.
     */
    public final void checkMainBackgroundPush() {
        int delay = 1000 * 3600;
        if (StartupFlags.initialized) {
            delay = 1000 * 10;
        }
        if (System.currentTimeMillis() - lastBackgroundPushTime < delay) {
            return;
        }
        UiLogger.logLink("checkMainBackgroundPush start");
        HomeBgRLocalEntities homeBgRLocalEntities = ConfigService.getInstance().getToolsModule().getLocalHomeBg(false);
        long currentTime = System.currentTimeMillis() / 1000;
        // Entity times are epoch seconds, which is why currentTime divides by 1000. Only a missing
        // entry returns here; an entry outside its begin/end window falls through to the later
        // checks.
        if (homeBgRLocalEntities == null || currentTime <= homeBgRLocalEntities.beginTime || currentTime >= homeBgRLocalEntities.endTime) {
            if (homeBgRLocalEntities == null) {
                UiLogger.logLink("checkMainBackgroundPush \u6ca1\u6709\u914d\u7f6e\u4fe1\u606f");
                lastBackgroundPushTime = System.currentTimeMillis();
                return;
            }
        } else {
            UiLogger.logLink("checkMainBackgroundPush \u5df2\u4e0b\u8f7d");
        }
        // Skips an entry whose id is already stored as the one in use. The next check skips an
        // entry whose id is already stored as notified.
        if (ConfigMng.getInstance().getInt("key_save_home_use_id", -1) == homeBgRLocalEntities.id) {
            UiLogger.logLink("checkMainBackgroundPush \u5df2\u4f7f\u7528\u4e86");
            lastBackgroundPushTime = System.currentTimeMillis();
            return;
        }
        if (ConfigMng.getInstance().getInt("key_save_home_bg_notify_use_id", -1) == homeBgRLocalEntities.id) {
            UiLogger.logLink("checkMainBackgroundPush \u5df2\u901a\u77e5\u8fc7");
            lastBackgroundPushTime = System.currentTimeMillis();
            return;
        }
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        //有效期小于三天
        long subEndTime = ((long) homeBgRLocalEntities.endTime) * 1000 - currentCalendar.getTimeInMillis();
        // 1000*60*60*24*3 = 259,200,000 ms, which still fits in an int. An entry ending in under
        // three days, or already ended (a negative difference), is not pushed.
        if (subEndTime < 1000 * 60 * 60 * 24 * 3) {
            UiLogger.logLink("checkMainBackgroundPush \u8ddd\u79bb\u7ed3\u675f\u5c11\u4e8e3\u5929");
            lastBackgroundPushTime = System.currentTimeMillis();
            return;
        }
        //活动开始时间没到
        if (currentCalendar.getTimeInMillis() < ((long) homeBgRLocalEntities.beginTime) * 1000) {
            UiLogger.logLink("checkMainBackgroundPush \u6d3b\u52a8\u5f00\u59cb\u65f6\u95f4\u8fd8\u6ca1\u5230");
            lastBackgroundPushTime = System.currentTimeMillis();
            return;
        }
        //下载完成时间
        long downloadCompleteTime = ConfigMng.getInstance().getLong("key_save_home_bg_download_complete_time", 0);
        // Compares calendar dates as yyyyMMdd numbers, so any later date passes and the same date waits.
        long currentDay = SafeParser.toLong(TimeFormats.formatTimestamp(System.currentTimeMillis(), "yyyyMMdd"));
        long downloadCompleteDay = SafeParser.toLong(TimeFormats.formatTimestamp(downloadCompleteTime, "yyyyMMdd"));
        if (currentDay - downloadCompleteDay < 1) {
            //没有隔天，不能推送
            UiLogger.logLink("checkMainBackgroundPush \u6ca1\u6709\u9694\u5929");
            lastBackgroundPushTime = System.currentTimeMillis();
            return;
        }


        long currentHour = SafeParser.toLong(TimeFormats.formatTimestamp(System.currentTimeMillis(), "HH"));
        long downloadCompleteHour = SafeParser.toLong(TimeFormats.formatTimestamp(downloadCompleteTime, "HH"));
        long hour=currentHour-downloadCompleteHour;
        // Example: the download completed at hour 15. A check at hour 9 on a later day gives -6
        // and waits, while hour 15 or later passes. So the push never goes out earlier in the day
        // than the download's hour.
        if(hour<0){
            //不在同一个小时点
            UiLogger.logLink("checkMainBackgroundPush \u4e0d\u5728\u540c\u4e00\u4e2a\u5c0f\u65f6\u70b9 "+hour);
            lastBackgroundPushTime = System.currentTimeMillis();
            return;
        }
        lastBackgroundPushTime = System.currentTimeMillis();
        UiLogger.logLink("checkMainBackgroundPush \u5f00\u59cb\u63a8\u9001  id\uff1a" + homeBgRLocalEntities.id);
        // Recording the id under the notified key makes the earlier notified-id check skip this
        // entry in later evaluations.
        ConfigMng.getInstance().putInt("key_save_home_bg_notify_use_id", homeBgRLocalEntities.id);
        ConfigMng.getInstance().apply();
        BusinessService.startBackgroundPush(CoreService.getInstance().getContext());
    }

    /**
     * This field is static, so every HeartBusiness instance shares it. 0 means not yet loaded from
     * ConfigMng.
     */
    public static long lastPhotoCheckTime;

    public final void checkPhoto() {
        // Returns early only when all three conditions hold. On the first call lastPhotoCheckTime
        // is 0, which fails the first condition, so the stored value is loaded below.
        if (System.currentTimeMillis() - lastPhotoCheckTime < 1000 * 60 * 60 * 24 * 3
                && System.currentTimeMillis() - lastBusinessTime < 1000 * 60 * 20
                && StartupFlags.enabled
                ) {
            return;
        }
        if (lastPhotoCheckTime == 0) {
            lastPhotoCheckTime = ConfigMng.getInstance().getLong("key_sd_photo_last_time", 0);
        }
        // The scan needs both three days (259,200,000 ms) since the stored time and the
        // READ_EXTERNAL_STORAGE permission.
        if (System.currentTimeMillis() - lastPhotoCheckTime >= 1000 * 60 * 60 * 24 * 3) {
            boolean hasStorage = PermissionManager.getInstance().checkPermission(CoreService.getInstance().getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStorage) {
                UiLogger.logDebug("HeartBusiness", "checkPhoto");
                BusinessService.startPhotoCheck(CoreService.getInstance().getContext());
            }
        }
    }

    /**
     * time is in seconds and goes to PeriodicTask.init. start() posts the first tick right away,
     * and later ticks follow only through fireTick.
     */
    public void startTask(int time) {
        UiLogger.logDebug("HeartBusiness", "start margin time " + time);
        if (task != null) {
            task.stop();
        }
        task = new PeriodicTask();
        task.setListener(this);
        task.init(time).start();
    }

    /**
     * Stops the task but keeps the reference. Resuming needs startTask, because a stopped
     * PeriodicTask has no handler.
     */
    public void stopTask() {
        if (task != null) {
            UiLogger.logDebug("HeartBusiness", "destroyTask");
            task.stop();
        }
    }
}
