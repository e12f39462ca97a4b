/*
 * Sends AppsFlyer events for a signed-in user: sign-up, a launch event at most once per local day,
 * a second-day retention event and an Android 6+ event, each recorded in preferences so it is not
 * sent again. init3 sets up the SDK with a conversion listener, and when conversion data arrives
 * the listener sets initialized and runs trackAll. Sign-up must be recorded first: the other
 * trackers return until AF2_SIGN_UP is non-zero. After its send, sendSignUp runs them again 2 s
 * later. Per-tracker flags stop a tracker from starting a second send while one is in flight, and
 * the sends run on bolts background tasks. migratePreferences moves values from the long prefixed
 * keys to the AF2_ keys, once.
 */
package analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import app.config.IggConfig;
import app.editor.log.AppInfo;
import app.editor.log.DeviceUtil;
import app.editor.log.StartupFlags;
import app.editor.log.UiLogger;
import app.prefs2.PrefsUtils;

import org.json.JSONObject;

public class AppsFlyerHelper {
  /**
   * Set true only by the conversion-data success callback. It gates trackUser and makes init3
   * return early once the SDK has reported conversion data.
   */
  public static volatile boolean initialized;
  /**
   * In-memory copy of the persisted AF2_DAY2_RETENTION flag, so calls after a send in this process
   * return without starting a task. It starts false in each process, and the background check
   * against preferences covers earlier processes.
   */
  public static volatile boolean day2Sent;
  /**
   * Each of these guards stops its tracker from starting a second send while one is in flight. The
   * task clears the guard when done, whether the send worked or threw.
   */
  public static final AtomicBoolean day2Running = new AtomicBoolean(false);
  public static final AtomicBoolean android6Running = new AtomicBoolean(false);
  /**
   * Caches a positive sign-up check and is not reset once true. While it is false, isSignedUp
   * reads preferences again.
   */
  public static final AtomicBoolean signedUp = new AtomicBoolean(false);
  public static volatile boolean signUpRunning = false;
  public static volatile boolean iggLaunchRunning = false;


  /**
   * Looks up the current user id and runs the whole tracking chain for it; the conversion-data
   * callback calls this.
   */
  public static void trackAll(final Context context) {
    final String userId = AnalyticsAgent.getUserId(context);
    trackUser(context, userId);
  }


  public static void trackUser(final Context context, final String userId) {
    // An empty id and "0" both mean there is no signed-in user, so nothing is tracked.
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    if ("0".equals(userId)) {
      return;
    }
    final String deviceId = DeviceUtil.getDeviceId(context);
    if (TextUtils.isEmpty(deviceId)) {
      return;
    }
    // Sign-up goes first. On a first run it is recorded in the background, so the three trackers
    // after it usually return at their isSignedUp check. sendSignUp's delayed continuation then
    // runs them again.
    if (initialized) {
      onSignUp(context, userId);
      trackIggLaunchEntry(context, userId);
      trackDay2Retention(context, userId);
      trackAndroid6(context, userId);
    }

  }

  public static void trackIggLaunchEntry(final Context context, final String userId) {
    trackIggLaunch(context, userId);
  }


  public static void onSignUp(final Context context, String userId) {
    UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "afSignup: " + userId);
    sendSignUp(context, userId);
  }

  public static void trackDay2Retention(final Context context, final String userId) {
    // The in-memory checks run before the preference read inside isSignedUp.
    if (day2Sent) {
      return;
    }
    if (day2Running.get()) {
      return;
    }
    // need to send installation first of all
    if (!isSignedUp(context)) {
      return;
    }
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    if ("0".equals(userId)) {
      return;
    }
    day2Running
        .set(true); // track to tasks and return immediately, the actual checks happens in THREAD
    // When getError() is non-null the running flag is cleared below as well, so a later call can try
    // again.
    final boolean canceled = bolts.Task.callInBackground(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        try {
          final String key = "DAY2_RETENTION";
          // The persisted flag covers sends from earlier processes, which day2Sent does not see.
          final boolean sent = PrefsUtils.getBoolean(context, "AF2_DAY2_RETENTION", false);
          UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "daySecondRetention isInited " + initialized);
          if (initialized && !sent) {
            // sendSignUp writes AF2_install_date when it records sign-up. If the value is missing,
            // the default 0 gives a day difference in the thousands, so nothing is sent.
            long dayFirst = PrefsUtils.getLong(context, "AF2_install_date", 0);
            long currentTime = System.currentTimeMillis();
            int differDay = daysBetween(currentTime, dayFirst);
            // Sends only when sign-up was on the previous calendar day. Signing up at 23:50 and
            // opening at 00:10 the next day gives 1, and the same day gives 0. From the third day
            // on the difference is 2 or more, so the event is never sent and each call only checks
            // again.
            if (differDay == 1) {
              Map<String, Object> eventValue = new HashMap<>();
              eventValue.put("userid", userId);
              eventValue.put("deviceid", DeviceUtil.getDeviceId(context));
              eventValue.put("guid", AnalyticsAgent.getAdvertisingId(context));
              AppsFlyerLib.getInstance().logEvent(context, key, eventValue);
              UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), key);
              PrefsUtils.putBoolean(context, "AF2_DAY2_RETENTION", true);
              day2Sent = true;
              UiLogger.logErrorWithTag("AppsFlyerHelper", "AppsFlyerLib trackEvent " + "EVENT_DAY2_RETENTION");
            }
          }
        } catch (Exception e) {
          UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "daySecondRetention Exception "
              + e.getMessage());
        }
        // Cleared after the try, so an exception still frees the guard for a later attempt.
        day2Running.set(false);
        return null;
      }
    }).getError() != null;
    if (canceled) {
      day2Running.set(false);
    }

  }

  /**
   * Returns the calendar days from the date of two to the date of one, in the default time zone.
   * The next calendar day gives 1, across year boundaries too.
   */
  public static int daysBetween(long one, long two) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(one);
    long day1 = startOfDay(calendar);
    calendar.setTimeInMillis(two);
    long day2 = startOfDay(calendar);
    // Rounding instead of truncating absorbs days of 23 or 25 hours at daylight-saving changes: a
    // 23-hour gap gives 0.958, which rounds to 1.
    return (int) Math.round((day1 - day2) / 86400000.0);
  }

  /**
   * Moves the given calendar to local midnight in place and returns that instant, so the caller's
   * calendar is changed.
   */
  private static long startOfDay(Calendar calendar) {
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  public static AppsFlyerConversionListener createConversionListener(final Context context) {
    // Only the conversion-data success callback drives tracking; the other three callbacks only
    // log.
    return new AppsFlyerConversionListener() {
      @Override
      public void onAppOpenAttribution(Map<String, String> conversionData) {
        for (String attrName : conversionData.keySet()) {
          if (IggConfig.debugEnabled) {
            UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "attribute: " + attrName + " = " +
                conversionData.get(attrName));
          }
        }
      }

      @Override
      public void onAttributionFailure(String errorMessage) {
        UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "error onAttributionFailure : " + errorMessage);
      }

      @Override
      public void onConversionDataSuccess(Map<String, Object> map) {
        // Marks the SDK ready before trackAll, because trackUser skips everything while
        // initialized is false.
        initialized = true;
        UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "onConversionDataSuccess");
        trackAll(context);
      }

      @Override
      public void onConversionDataFail(String errorMessage) {
        UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "error getting conversion data: " + errorMessage);
      }


    };
  }

  /**
   * Packs a local date as year*10000 + month*100 + day with a 1-based month. For example, month 3,
   * day 7 of year Y gives Y*10000 + 307, so later dates compare greater as plain ints.
   */
  public static int dateToInt(long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DAY_OF_MONTH);
    return year * 10000 + month * 100 + day;
  }

  public static int todayDate() {
    return dateToInt(System.currentTimeMillis());
  }

  public static void init3(final Application application, final String gameId) {
    // Once conversion data has arrived, further calls return here. Before that, each call sets up
    // and starts the SDK again.
    if (initialized) {
      return;
    }
    initialized = false;
    AppsFlyerLib.getInstance().setDebugLog(StartupFlags.initialized);
    // initialization
    AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", createConversionListener(
        AppInfo.getAppContext(application)), application);
    try {
      // The customer user id is a JSON object holding only the game id. If building it throws, the
      // exception is ignored and the SDK starts without a customer id.
      JSONObject jsonBody = new JSONObject();
      jsonBody.put("g_id", gameId);
      AppsFlyerLib.getInstance().setCustomerUserId(jsonBody.toString());
    } catch (Exception e) {
    }
    // start comes after init and the customer id, so both are in place when the SDK starts.
    AppsFlyerLib.getInstance().start(application);
    // The key move runs on every call that gets this far, but does its work only once, guarded by
    // AF2_sp_update.
    migratePreferences(application);
  }


  public static boolean isSignedUp(Context context) {
    if (!signedUp.get()) {
      // AF2_SIGN_UP holds the yyyymmdd int written at sign-up; the default 0 means no sign-up has
      // been recorded.
      final int afDate = PrefsUtils.getInteger(context, "AF2_SIGN_UP", 0);
      signedUp.set(afDate != 0);
    }
    return signedUp.get();
  }

  public static void trackAndroid6(final Context context, final String userId) {
    // Returns below API level 23, which is Android 6.0.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//android_6
      return;
    }
    if (android6Running.get()) {
      return;
    }
    // need to send installation first of all
    if (!isSignedUp(context)) {
      return;
    }
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    if ("0".equals(userId)) {
      return;
    }
    android6Running.set(true);
    // If the event was already persisted, the || short-circuits: no delayed task is created,
    // canceled is true and the guard is cleared at once. Otherwise the send waits 3 s and runs on
    // the background executor.
    final boolean canceled = PrefsUtils.getBoolean(context, "AF2_ANDROID_6_AND_ABOVE", false)
        || bolts.Task.delay(3000).continueWith(task -> {

        try {
          final String key = "ANDROID_6_AND_ABOVE";
          final Map<String, Object> eventValue = new HashMap<String, Object>();
          eventValue.put("userid", userId);
          eventValue.put("deviceid", DeviceUtil.getDeviceId(context));
          eventValue.put("guid", AnalyticsAgent.getAdvertisingId(context));
          eventValue.put("version", AppInfo.loadVersionCode(context));
          AppsFlyerLib.getInstance().logEvent(context, key, eventValue);
          // The flag is written only after logEvent returns. If something throws, the exception is
          // swallowed and the flag stays false, so a later call tries again.
          PrefsUtils.putBoolean(context, "AF2_ANDROID_6_AND_ABOVE", true);
          UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), key);
        } catch (final Throwable e) {
        }
        android6Running.set(false);
        return null;
    }, bolts.Task.BACKGROUND_EXECUTOR).getError() != null;
    if (canceled) {
      android6Running.set(false);
    }
  }


  /**
   * Sends IGG_LAUNCH at most once per local calendar day, after asking Firebase for the app
   * instance id.
   */
  public static void trackIggLaunch(final Context context, final String userId) {
    if (iggLaunchRunning) {
      return;
    }
    // need to send installation first of all
    if (!isSignedUp(context)) {
      return;
    }
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    if ("0".equals(userId)) {
      return;
    }
    // today is captured before the asynchronous fetch, and that value is what gets stored. If a
    // call starts at 23:59 and finishes after midnight, the stored value is the earlier day, so
    // the new day can send again.
    final int today = todayDate();
    final int afDate = PrefsUtils.getInteger(context, "AF2_IGG_LAUNCH", 0);
    // AF2_IGG_LAUNCH holds the yyyymmdd of the last send; a match with today means the event
    // already went out today.
    if (afDate == today) {
      return;
    }
    iggLaunchRunning = true;
    // The completion listener sends the event whether the id fetch worked or failed; only the
    // ga4f_aiid field depends on the result.
    FirebaseAnalytics.getInstance(context).getAppInstanceId()
        .addOnCompleteListener(new OnCompleteListener<String>() {
          @Override
          public void onComplete(final Task<String> task) {
            boolean result = bolts.Task.callInBackground(new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                try {
                  final String key = "IGG_LAUNCH";
                  final Map<String, Object> eventValue = new HashMap<String, Object>();
                  eventValue.put("deviceid", DeviceUtil.getDeviceId(context));
                  eventValue.put("guid", AnalyticsAgent.getAdvertisingId(context));
                  eventValue.put("userid", userId);
                  if (task.isSuccessful()) {
                    final String ga4f_aiid = task.getResult();
                    UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "ga4f_aiid:  " + ga4f_aiid);
                    if (!TextUtils.isEmpty(ga4f_aiid)) {
                      eventValue.put("ga4f_aiid", ga4f_aiid);

                    }
                  } else {
                    UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), "get ga4f_aiid fail :  "
                        + task.getException());
                  }
                  AppsFlyerLib.getInstance().logEvent(context, key, eventValue);
                  UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), key);
                  // Written only after logEvent, so a throw leaves the date unchanged and a later
                  // call sends again.
                  PrefsUtils.putInt(context, "AF2_IGG_LAUNCH", today);
                } catch (Throwable e) {
                  e.printStackTrace();
                }
                iggLaunchRunning = false;
                return null;
              }
            }).getError() != null;
            if (result) {
              iggLaunchRunning = false;
            }
          }


        }
        );

  }

  public static void sendSignUp(final Context context, final String userId) {

    if (signUpRunning) {
      return;
    }
    if (isSignedUp(context)) {
      return;
    }
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    if ("0".equals(userId)) {
      return;
    }
    signUpRunning = true;
    // The background send uses the context from AppInfo.getAppContext, while the delayed trackers
    // below get the caller's context.
    final Context appContext = AppInfo.getAppContext(context);
    boolean failed = bolts.Task.callInBackground(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        try {
          String key = "SIGN_UP";
          Map<String, Object> eventValue = new HashMap<String, Object>();
          eventValue.put("userid", userId);
          eventValue.put("deviceid", DeviceUtil.getDeviceId(appContext));
          eventValue.put("guid", AnalyticsAgent.getAdvertisingId(appContext));
          eventValue.put("version", AppInfo.loadVersionCode(appContext));
          AppsFlyerLib.getInstance().logEvent(appContext, key, eventValue);
          // AF2_SIGN_UP marks sign-up for isSignedUp in later processes. AF2_install_date is the
          // reference point for the second-day retention check.
          PrefsUtils.putInt(appContext, "AF2_SIGN_UP", todayDate());
          PrefsUtils.putLong(appContext, "AF2_install_date", System.currentTimeMillis());
          // Setting the cache lets the delayed trackers pass their isSignedUp check without
          // reading preferences.
          signedUp.set(true);
          UiLogger.logDebug(AppsFlyerHelper.class.getSimpleName(), key);
          // The other trackers returned early while sign-up was pending, so they run again 2 s
          // after it is recorded. If logEvent threw above, nothing was persisted and a later call
          // sends sign-up again.
          bolts.Task.delay(2000).continueWith(task -> {
              trackIggLaunch(context, userId);
              trackAndroid6(context, userId);
              trackDay2Retention(context, userId);
              return null;
          });
        } catch (Throwable e) {
          e.printStackTrace();
        }
        signUpRunning = false;
        return null;
      }
    }).getError() != null;
    if (failed) {
      signUpRunning = false;
    }
  }


  /**
   * Copies values from the long prefixed keys into the AF2_ keys and removes the prefixed ones.
   * AF2_sp_update stays 0 until the end of this method sets it to 1, so the work happens once per
   * preferences store.
   */
  public static void migratePreferences(Application application) {
    SharedPreferences sp = PrefsUtils.getPreferences(application);
    if (sp == null) {
      return;
    }
    SharedPreferences.Editor editor = sp.edit();
    if (editor == null) {
      return;
    }
    int state = sp.getInt("AF2_sp_update", 0);
    if (state != 0) {
      return;
    }
    String launchDate = sp.getString("com.syvitia.libs.statistics.AppsFlyerHelperIGG_LAUNCH", null);
    if (!TextUtils.isEmpty(launchDate)) {
      try {
        // The stored text is parsed as yyyy-MM-dd in the default time zone and repacked by
        // dateToInt. On a parse error the prefixed key is kept, but AF2_sp_update is still set, so
        // the parse is not tried again.
        int date = dateToInt(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(launchDate).getTime
            ());
        editor.putInt("AF2_IGG_LAUNCH", date);
        editor.remove("com.syvitia.libs.statistics.AppsFlyerHelperIGG_LAUNCH");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    boolean bl = sp.contains("com.syvitia.libs.statistics.AppsFlyerHelperSIGN_UP");
    if (bl) {
      // A true sign-up flag becomes today's date, not the day sign-up happened; a false flag only
      // leads to the key being removed.
      if (sp.getBoolean("com.syvitia.libs.statistics.AppsFlyerHelperSIGN_UP", false)) {
        editor.putInt("AF2_SIGN_UP", todayDate());
      }
      editor.remove("com.syvitia.libs.statistics.AppsFlyerHelperSIGN_UP");
    }

    bl = sp.contains("com.syvitia.libs.statistics.AppsFlyerHelperinstall_date");
    if (bl) {
      editor.putLong("AF2_install_date", sp.getLong("com.syvitia.libs.statistics" +
          ".AppsFlyerHelperinstall_date", 0));
      editor.remove("com.syvitia.libs.statistics.AppsFlyerHelperinstall_date");
    }

    bl = sp.contains("com.syvitia.libs.statistics.AppsFlyerHelperDAY2_RETENTION");
    if (bl) {
      editor.putBoolean("AF2_DAY2_RETENTION", sp.getBoolean("com.syvitia.libs.statistics" +
          ".AppsFlyerHelperDAY2_RETENTION", false));
      editor.remove("com.syvitia.libs.statistics.AppsFlyerHelperDAY2_RETENTION");
    }

    bl = sp.contains("com.syvitia.libs.statistics.AppsFlyerHelperANDROID_6_AND_ABOVE");
    if (bl) {
      editor.putBoolean("AF2_ANDROID_6_AND_ABOVE", sp.getBoolean("com.syvitia.libs.statistics" +
          ".AppsFlyerHelperANDROID_6_AND_ABOVE", false));
      editor.remove("com.syvitia.libs.statistics.AppsFlyerHelperANDROID_6_AND_ABOVE");
    }
    // All changes go through one editor and one asynchronous apply, so the marker and the moved
    // values are written together.
    editor.putInt("AF2_sp_update", 1);
    editor.apply();
  }
}
