/*
 * Hosts the splash-screen ad in the same way. The caller's AdChannel goes into the launch Intent,
 * and onCreate restores it with the unit id and position, shows a progress layout and has AdUtils
 * build the ad view here. A missing Intent, a zero unit id or a null view ends the activity, and
 * Back is handed to the view's close().
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.view.BaseView;

import app.editor.ui.res.progressView;

/**
 * 开屏广告展示的页面
 */
public class OpenAdActivity extends Activity {
	public int unitid = 0;
	public String app_ad_position;
	public static final String ADTAG_POSITION = "ADTAG_POSITION";
	public static final String APP_AD_POSITION = "APP_AD_POSITION";
	public static final String AD_CHANNEL = "AD_CHANNEL";
	private BaseView baseView;

	/**
	 * 以新任务启动开屏广告展示页面
	 * @param context
	 * @param unitid
	 * @param app_ad_position
	 * @param adChannel
	 */
	public static void startAdActivity(Context context, int unitid, String app_ad_position, AdChannel adChannel) {
		try {
			Context appContext = context.getApplicationContext();
			if (appContext != null) {
				context = appContext;
			}
			Intent itSt = new Intent(context, OpenAdActivity.class);
			itSt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			itSt.putExtra(ADTAG_POSITION, unitid);
			itSt.putExtra(APP_AD_POSITION, app_ad_position);
			itSt.putExtra(AD_CHANNEL, adChannel);
			context.startActivity(itSt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(progressView.layoutId);
		AdChannel adChannel = null;
		Intent intent = this.getIntent();
		// With no Intent every value keeps its default, so unitid stays 0 and the activity
		// finishes below.
		if (intent != null) {
			unitid = intent.getIntExtra(ADTAG_POSITION, 0);
			app_ad_position = intent.getStringExtra(APP_AD_POSITION);
			adChannel = intent.getParcelableExtra(AD_CHANNEL);
		}
		if (unitid == 0) {
			finish();
		} else {
			baseView = AdUtils.getInstance()
					.showAdByAdActivity(this, unitid, app_ad_position, adChannel);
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (baseView != null) {
				// While a view exists, Back never reaches super. If close() returns true this
				// yields false, and if it returns false this yields true (consumed).
				return !baseView.close();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
