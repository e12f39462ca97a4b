/*
 * Hosts a full-screen ad. startAdActivity puts the unit id, the position string and the
 * SelfAdInfo's channel into an Intent, and onCreate reads them back, shows a progress layout and
 * asks AdUtils to build the ad view inside this activity. A zero unit id or a null view finishes
 * the activity at once. Back goes to the view's close() first, so the view can keep the activity
 * open.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.BaseView;

import app.editor.ui.res.progressView;

public class AdActivity extends Activity {

	/**
	 * Stays 0 when the extra is missing, and onCreate treats 0 as nothing to show.
	 */
	public int unitid = 0;
	public String app_ad_position;
	public static final String ADTAG_POSITION = "ADTAG_POSITION";
	public static final String APP_AD_POSITION = "APP_AD_POSITION";
	public static final String AD_CHANNEL = "AD_CHANNEL";
	private BaseView baseView;

	/**
	 * 以新任务启动广告展示页面
	 * @param context
	 * @param unitid
	 * @param app_ad_position
	 * @param info
	 */
	public static void startAdActivity(Context context,
			int unitid,String app_ad_position,SelfAdInfo info) {
		try {
			// The application context is preferred, and because it is not an activity,
			// FLAG_ACTIVITY_NEW_TASK below is required for startActivity.
			Context appContext = context.getApplicationContext();
			if(appContext != null){
				context = appContext;
			}
			Intent itSt = new Intent(context, AdActivity.class);
			itSt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			itSt.putExtra(ADTAG_POSITION, unitid);
			itSt.putExtra(APP_AD_POSITION, app_ad_position);
			itSt.putExtra(AD_CHANNEL, info.adChannel);
			context.startActivity(itSt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(progressView.layoutId);

		unitid = getIntent().getIntExtra(ADTAG_POSITION, 0);
		app_ad_position = getIntent().getStringExtra(APP_AD_POSITION);


		AdChannel adChannel = getIntent().getParcelableExtra(AD_CHANNEL);
        if (unitid == 0) {
			finish();
		} else {
			baseView = AdUtils.getInstance().showAdByAdActivity(this, unitid, app_ad_position,adChannel);
			if (baseView == null) {
				finish();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下BACK
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When close() returns false, the key is reported as unhandled and super is skipped,
			// so the activity does not finish. With no view, or when close() returns true, default
			// Back handling runs.
			if (baseView != null && !baseView.close()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
