/*
 * Groups the values for reporting one ad event, some of them filled by update from the attached
 * SelfAdInfo.
 */
package com.syvitia.android.ad.statistics.model;

import com.google.gson.JsonObject;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.EventChannel;
import com.syvitia.android.ad.model.SelfAdInfo;

import java.util.UUID;

public class ReportParam {
	public String appAdPos;
	public String event;
	public String game_id;
	public String game_cp_ad_position;
	public EventChannel eventChannel;
	public JsonObject extParam;
	public String gUnitId;

	public String source;
	public String errorCode;

	public int unitId;
	public UUID uuid;

	public Long showLen;
	public Integer isFinish;
	public SelfAdInfo item;
	public AdPaid adPaid;

	/**
	 * Copies the ad position from item, then the game id, CP ad position, event channel and extra
	 * parameters from its adChannel; fields keep their old values when item or its adChannel is
	 * null.
	 */
	public void update(boolean isShow) {
		if (item != null) {
			appAdPos = item.app_ad_position;
			AdChannel adChannel = item.adChannel;
			if (adChannel != null) {
				game_id = adChannel.game_id;
				game_cp_ad_position = adChannel.game_cp_ad_position;
				eventChannel = adChannel.getEventChannel();
				extParam = adChannel.extParam;
			}
		}
	}
}
