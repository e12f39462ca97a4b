/*
 * Base class for report uploads. Subclasses supply the JSON body, say whether to send now, and
 * handle success or failure. report picks an immediate or delayed send. sendReport posts the body
 * to AnalyticsAgent's URL and treats a JSON reply with code 0 as success. Every failure goes
 * through handleFail, which logs, calls failed and, when autoRetry is true, schedules a retry with
 * a doubling delay. That retry checks the network again and goes back through report.
 */
package analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import bolts.Task;

import com.cylerix.core.agent.InteractLaunchEvent;
import com.cylerix.core.agent.LaunchEvent;
import com.cylerix.core.agent.RegisterEvent;
import app.config.IggConfig;
import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;
import app.http.HttpUtils;
import app.util.LocalLog;

import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

public abstract class ReportAgent {

  private static final String TAG = "IGGAgent";
  /**
   * Fetched from getBody on the first send and reused by every retry on this instance.
   */
  private JsonArray mBody;
  /**
   * Number of retries scheduled on this instance; it sets the backoff delay and is only ever
   * increased.
   */
  private int retryCount = 0;


  private Object sendReportTask(final Context context, final Task task) throws Exception {
    sendReport(context);
    return null;
  }

  /**
   * Retry target: does nothing while the network is still down, and otherwise goes through report,
   * which checks isReportImmediately and delayTime again.
   */
  private Object reportWhenOnline(final Context context, final Task task) throws Exception {
    if (HttpUtils.isNetworkAvailable(context)) {
      report(context);
    }
    return null;
  }

  /**
   * isMiss marks a missing network, logged as notNet, as opposed to a failed request, logged as
   * fail. failed runs before any retry is scheduled.
   */
  private void handleFail(final Context context, String msg, boolean isMiss) {
    final String phase = isMiss ? "notNet" : "fail";
    localCoreLog(phase, mBody, context);
    failed(context, msg);
    if (autoRetry()) {
      retry(context);
    }
  }

  /*
   starts with 2 seconds and doubles with every retry, capped at 2^10 * 2 seconds
    */
  public int retryDelay(int retryCount) {

    int retryInterval = 2; // start with 2 seconds
    if (retryCount > 10) {
      retryCount = 10;
    }
    // For example, retryCount 3 gives 2000 * 8 = 16000 ms, and 15 is clamped to 10, giving 2048000
    // ms.
    retryInterval = (int) (retryInterval * 1000 * Math.pow(2.0, retryCount));
    return retryInterval;
  }

  public abstract boolean isReportImmediately(Context context);

  private void localCoreLog(String phase, JsonArray body, Context context) {
    // Writes a local log line only for InteractLaunchEvent, LaunchEvent and RegisterEvent agents,
    // and only when LocalLog is enabled.
    if (LocalLog.isEnabled() && (this instanceof InteractLaunchEvent || this instanceof LaunchEvent || this instanceof RegisterEvent)) {
      Calendar cal = Calendar.getInstance();
      String timeZoneId = AnalyticsAgent.getInstance().getTimeZone();
      String deviceId = "";
      String userId = "";

      if (context != null) {
        userId = AnalyticsAgent.getAdvertisingId(context);
        deviceId = DeviceUtil.getDeviceId(context);
      }
      cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
      cal.setTimeInMillis(System.currentTimeMillis());
      long startTime = cal.getTime().getTime();
      int currentRetry = retryCount;
      String log = "event " + phase +
          ":   time zone->" +
          timeZoneId + ",   start time->" +
          startTime + "\n,   retry count->" +
          currentRetry + ",   device id->" +
          deviceId + ",   user id->" +
          userId + "\nbody->" +
          body.toString() + "\n";
      LocalLog.getInstance().log(log);
    }
  }

  /**
   * Returns a value in [min, max] with both ends included, so randInt(1, 3) gives 1, 2 or 3. max
   * must be at least min, or nextInt throws.
   */
  public static int randInt(int min, int max) {
    Random rand = new Random();
    int randomNum = rand.nextInt((max - min) + 1) + min;
    return randomNum;
  }


  public boolean isDuidEmpty(Context context) {
    String did = DeviceUtil.getDeviceId(context);
    return TextUtils.isEmpty(did);
  }

  /**
   * The default of 0 makes report send on the calling thread; subclasses return milliseconds to
   * wait first.
   */
  public int delayTime() {
    return 0;
  }

  public boolean autoRetry() {
    return true;
  }


  private void retry(final Context context) {
    // No retry is scheduled while offline; the report then waits for the next call to report.
    if (!HttpUtils.isNetworkAvailable(context)) {
      return;
    }
    // retryCount++ passes the current count and then increments it, so the first retry waits 2000
    // ms and the second 4000 ms.
    Task.delay(retryDelay(retryCount++)).continueWith(task -> reportWhenOnline(context, task), Task.BACKGROUND_EXECUTOR);
  }

  private void sendReport(Context context) {
    try {
      if (mBody == null) {
        mBody = getBody(context);
      }
      boolean hasNet = true;
      // With a null context, the network is assumed to be present.
      if (context != null) {
        hasNet = HttpUtils.isNetworkAvailable(context);
      }
      if (!hasNet) {
        handleFail(context, "NetWorkError", true);
        return;
      }
      localCoreLog("start", mBody, context);
      HttpUtils.postJson(context, mBody, getUrl(context), new Callback() {
        @Override
        public void onFailure(Call call, IOException exception) {
          handleFail(context, exception.getMessage(), false);
          if (IggConfig.debugEnabled) {
            Log.e(TAG, "onResponse onFailure");
          }
        }

        @Override
        public void onResponse(Call call,
                               Response response) throws IOException {
          ResponseBody body = response.body();
          try {
            String content = body.string();
            JSONObject obj = new JSONObject(content);
            int code = obj.getInt("code");
            UiLogger.logDebug(TAG, "onResponse content = " + content);
            // Only a JSON reply whose code is 0 counts as success; any other code, an unreadable
            // body or a missing code goes to handleFail.
            if (code == 0) {
              localCoreLog("success", mBody, context);
              success(context);
              if (IggConfig.debugEnabled) {
                Log.d(TAG, "onResponse success");
              }
            } else {
              handleFail(context, "respone != ok", false);
              if (IggConfig.debugEnabled) {
                Log.e(TAG, "onResponse onFailure");
              }
            }
          } catch (Throwable e) {
            e.printStackTrace();
            handleFail(context, "respone != ok", false);
            if (IggConfig.debugEnabled) {
              Log.e(TAG, "onResponse onFailure");
            }
          }
        }
      });

    } catch (Throwable e) {
      // Catches errors thrown while calling getBody or starting the request.
      e.printStackTrace();
      handleFail(context, e.getMessage(), false);
    }
  }


  public abstract JsonArray getBody(Context context);

  public String getUrl(Context context) {
    return AnalyticsAgent.getUrl(context);
  }

  /**
   * Returns true when the report was sent or scheduled, and false when isReportImmediately returns
   * false or throws.
   */
  @Deprecated
  public boolean report(final Context context) {

    boolean flag = false;
    try {
      flag = isReportImmediately(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (flag) {
      int delayTime = delayTime();
      if (delayTime == 0) {
        sendReport(context);
      } else {
        UiLogger.logDebug(TAG, "report delay : " + delayTime +
            " ms");
        // A nonzero delay sends from a bolts delayed task instead of the calling thread.
        Task.delay(delayTime).continueWith(task -> sendReportTask(context, task));
      }
      return true;
    }
    return false;
  }

  public abstract void success(Context context);

  public abstract void failed(Context context, String msg);
}
