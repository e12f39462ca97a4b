/*
 * Report agent for behavior batches prepared by BehaviorCollector. It returns the prepared body,
 * never retries on its own, and keeps the stored backlog under BEHAVIOR_CONTENT_NEW in step with
 * how each upload ends.
 */
package analytics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.prefs2.PrefsUtils;

public class BehaviorReport extends ReportAgent {

	public boolean reportImmediately;
	public JsonArray body;
	public JsonArray overflowBody;

	public BehaviorReport(boolean reportImmediately) {
		this.reportImmediately = reportImmediately;
	}

	public void setBody(JsonArray jsonArray) {
		body = jsonArray;
	}
	public void setOverflowBody(JsonArray overflowBody) {
		this.overflowBody = overflowBody;
	}

	@Override
	public boolean isReportImmediately(Context context) {
		return reportImmediately;
	}

	@Override
	public JsonArray getBody(Context context) {
		return body;
	}

	@Override
	public void success(Context context) {
		// The sent events are dropped from the stored backlog; what another flush stored meanwhile
		// stays, and the overflow is kept for the next flush.
		JsonArray kept = new JsonArray();
		try {
			// An empty or unparsable stored value leaves kept empty.
			kept = JsonParser.parseString(PrefsUtils.getStringOrDefault(context, "BEHAVIOR_CONTENT_NEW", "")).getAsJsonArray();
		} catch (Exception e) {
		}
		for (JsonElement sent : body) {
			// JsonArray.remove drops the first equal element, so each sent event removes one
			// matching stored copy.
			kept.remove(sent);
		}
		PrefsUtils.remove(context, "BEHAVIOR_CONTENT_NEW");
		if (overflowBody != null) {
			for (JsonElement next : overflowBody) {
				// Removing before adding keeps a single copy of each overflow event, even if it is
				// already stored.
				kept.remove(next);
			}
			kept.addAll(overflowBody);
		}
		// An empty result leaves the key removed instead of storing an empty array.
		if (kept.size() > 0) {
			PrefsUtils.putString(context, "BEHAVIOR_CONTENT_NEW", kept.toString());
		}
	}

	@Override
	public void failed(Context context, String msg) {
		if (body == null) {
			return;
		}
		// On failure, the body and overflow replace the stored backlog. body is then cleared, so a
		// repeated call does nothing.
		if (overflowBody != null && overflowBody.size() < 1000) {
			body.addAll(overflowBody);
		}

		PrefsUtils.putString(context, "BEHAVIOR_CONTENT_NEW", body.toString());
		body = null;
		overflowBody = null;
	}

	@Override
	public boolean autoRetry() {
		return false;
	}
}
