/*
 * Buffers client behavior events in memory. Once enough pile up, it merges them with the backlog
 * stored under BEHAVIOR_CONTENT_NEW and hands the result to a BehaviorReport for upload. flush
 * does not save the merged list itself; BehaviorReport's success and failed callbacks rewrite the
 * stored backlog. The single INSTANCE shares one pending array among all callers.
 */
package analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.Iterator;
import java.util.Set;

import app.prefs2.PrefsUtils;

public class BehaviorCollector {
  public static final BehaviorCollector INSTANCE = new BehaviorCollector();
  /**
   * Events added since the last flush; flush replaces it with a fresh array after handing it to
   * the report.
   */
  public JsonArray pending = new JsonArray();
  public final Gson gson = new Gson();

  public static BehaviorCollector getInstance() {
    return INSTANCE;
  }

  /**
   * Each event carries event, timestamp and behavior_id. Extra keys with empty names or null
   * values are skipped, and an extra key with one of those three names replaces the built-in
   * value. A minSize of 1 or less sends every event at once.
   */
  public void addBehavior(final Context context, String behaviorId, JsonObject extraData, int minSize) {
    try {
      final JsonObject item = new JsonObject();
      item.addProperty("event", "clientBehavior");
      item.addProperty("timestamp", System.currentTimeMillis());
      item.addProperty("behavior_id", behaviorId);
      if (extraData != null) {
        final Set<String> keys = extraData.keySet();
        for (String key : keys) {
          if (TextUtils.isEmpty(key)) {
            continue;
          }
          final JsonElement element = extraData.get(key);
          if (element == null) {
            continue;
          }
          item.add(key, element);
        }
      }
      pending.add(item);

      if (pending.size() >= minSize) {
        flush(context);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public final void flush(final Context context) {
    String oldJsonStr = PrefsUtils.getStringOrDefault(context, "BEHAVIOR_CONTENT_NEW", "");
    JsonArray oldData = null;
    if (!TextUtils.isEmpty(oldJsonStr)) {
      try {
        // The stored backlog is parsed leniently. If parsing still fails, it is replaced by an
        // empty array and those stored events are dropped.
        oldData = gson.fromJson(new JsonReader(new StringReader(oldJsonStr)) { /* create JsonReader and set it to lenient. */
          {
            setLenient(true);
          }
        }, JsonArray.class);
      } catch (Exception e) {
        oldData = new JsonArray();
      }
    } else {
      oldData = new JsonArray();
    }
    try {
      oldData.addAll(pending);
    } catch (Exception e) {
    }

    BehaviorReport behaviorReport = new BehaviorReport(true);
    JsonArray body = new JsonArray();
    JsonArray overflowBody = new JsonArray();
    int len = oldData.size();
    // From 100 items up, non-null items are counted up to 1000. Items 1 to 99 go in the body,
    // items 100 to 1000 go in the overflow, and the rest are left out. With 250 items, the body
    // gets 99 and the overflow 151.
    if (len >= 100) {
      int count = 0;
      final int limit = 1000;
      for (int i = 0; i < len; i++) {
        if (count >= limit) {
          break;
        }
        JsonElement element = oldData.get(i);
        if (element == null || element.isJsonNull()) {
          continue;
        }
        count++;
        if (count < 100) {
          body.add(element);
        } else {
          overflowBody.add(element);
        }
      }
      behaviorReport.setBody(body);
      behaviorReport.setOverflowBody(overflowBody);

    } else {
      // Below 100 items, null entries are removed and the merged array itself becomes the body.
      Iterator<JsonElement> itr = oldData.iterator();
      while (itr.hasNext()) {
        JsonElement item = itr.next();
        if (item == null || item.isJsonNull()) {
          itr.remove();
        }
      }
      behaviorReport.setBody(oldData);
    }


    behaviorReport.report(context);
    pending = new JsonArray();
  }

  /**
   * Flushes only when events were added since the last flush; the stored backlog alone does not
   * trigger a send.
   */
  public void flushIfNotEmpty(final Context context) {
    final int size = pending.size();
    if (size > 0) {
      flush(context);
    }
  }

}
