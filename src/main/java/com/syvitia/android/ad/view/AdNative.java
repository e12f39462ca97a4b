/*
 * Shows an AdMob native ad inside a caller-owned ViewGroup, using one of two TemplateViews from an
 * inflated layout. The constructor fixes the size, container, ad and Handler, and the setters for
 * channel, colours and style must run before showNative to take effect. showNative clears the
 * container, then styles and fills the chosen template. It then reports a show event with a
 * SelfAdInfo built from the unit id, position and channel. destroy empties the container and drops
 * it, after which showNative does nothing.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;
import com.syvitia.android.ad.view.nativetemplates.TemplateView;
import com.syvitia.android.ad.view.show.ShowAdView;

import java.util.UUID;

import sdk.ad.ui.res.Ids;
import sdk.ad.ui.res.Layouts;

public class AdNative {
	private static String TAG = AdNative.class.getSimpleName();

	private ViewGroup parentLayout;
	private Handler handler;
	/**
	 * 1 selects the small template; any other value selects the big one.
	 */
	private int adSize = 1;
	private int colorPrimaryId;
	private int textColorPrimaryId;

	public UnifiedNativeAd unifiedNativeAd;
	private AdChannel adChannel;
	private NativeTemplateStyle nativeTemplateStyle;

	public AdNative(int adSize, ViewGroup parentLayout, UnifiedNativeAd unifiedNativeAd, Handler handler) {
		this.adSize = adSize;
		this.parentLayout = parentLayout;
		this.unifiedNativeAd = unifiedNativeAd;
		this.handler = handler;
	}

	public void setAdChannel(AdChannel adChannel) {
		this.adChannel = adChannel;
	}

	public void setColorPrimaryId(int colorPrimaryId) {
		this.colorPrimaryId = colorPrimaryId;
	}

	public void setNativeTemplateStyle(NativeTemplateStyle nativeTemplateStyle) {
		this.nativeTemplateStyle = nativeTemplateStyle;
	}

	public void setTextColorPrimaryId(int textColorPrimaryId) {
		this.textColorPrimaryId = textColorPrimaryId;
	}

	public int getColorPrimaryId() {
		return colorPrimaryId;
	}

	/**
	 * Nulling parentLayout makes every later showNative call return at its first check.
	 */
	public void destroy() {
		if (parentLayout != null) {
			parentLayout.removeAllViews();
			parentLayout = null;
		}
	}

	public void showNative(@LayoutRes int layoutRes, UUID uuid, int unitId, String admobUnitId, String app_ad_position) {
		showNative(layoutRes, 0, uuid, unitId, admobUnitId, app_ad_position, null);
	}

	/**
	 * The second argument is passed on in the radius position, so it sets the icon corner radius.
	 */
	public void showNative(@LayoutRes int layoutRes, int defaultIcon, UUID uuid, int unitId, String admobUnitId, String app_ad_position) {
		showNative(layoutRes, defaultIcon, uuid, unitId, admobUnitId, app_ad_position, null);
	}

	/**
	 * 展示原生
	 *
	 * @param layoutRes 布局 id
	 * @param radius    图标圆角大小
	 */
	public void showNative(@LayoutRes int layoutRes, int radius, UUID uuid, int unitId, String admobUnitId, String app_ad_position, final ICallback callback) {
		if (parentLayout == null) {
			return;
		}
		parentLayout.removeAllViews();
		Context context = parentLayout.getContext();
		// With a non-null root, View.inflate attaches the layout to parentLayout and returns
		// parentLayout, so the lookups below search the whole container.
		View tplView = View.inflate(context, layoutRes, parentLayout);
		TemplateView small_template = tplView.findViewById(Ids.small_template);
		TemplateView big_template = tplView.findViewById(Ids.big_template);
		// Both templates must exist in the layout; otherwise nothing is shown or reported.
		if (small_template == null || big_template == null) {
			return;
		}
		// adSize 为 1 时使用小模板
		if (adSize == 1) {
			small_template.setVisibility(View.VISIBLE);
			big_template.setVisibility(View.GONE);
		} else {
			small_template.setVisibility(View.GONE);
			big_template.setVisibility(View.VISIBLE);
		}
		TemplateView tplImp = adSize == 1 ? small_template : big_template;
		if (tplImp == null) {
			return;
		}
		// Styling applies only to the stock native_template layout. A style from
		// setNativeTemplateStyle wins; otherwise backgrounds use colorPrimaryId and all text uses
		// textColorPrimaryId.
		if (Layouts.native_template == layoutRes) {
			ColorDrawable colorPrimary = new ColorDrawable(parentLayout.getResources().getColor(colorPrimaryId));
			colorPrimary.mutate();
			int colorDark = parentLayout.getResources().getColor(textColorPrimaryId);
			if (nativeTemplateStyle != null) {
				tplImp.setStyles(nativeTemplateStyle);
			} else {
				NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
						.withMainBackgroundColor(colorPrimary)
						.withPrimaryTextBackgroundColor(colorPrimary)
						.withSecondaryTextBackgroundColor(colorPrimary)
						.withTertiaryTextBackgroundColor(colorPrimary)
						.withPrimaryTextTypefaceColor(colorDark)
						.withSecondaryTextTypefaceColor(colorDark)
						.withTertiaryTextTypefaceColor(colorDark)
						.build();
				tplImp.setStyles(styles);
			}
		}
		tplImp.setIconRoundSize(radius);
		// The callback runs before setNativeAd binds the ad to the template.
		if (callback != null) {
			callback.onPreSetNativeAd(tplImp, unifiedNativeAd);
		}
		tplImp.setNativeAd(unifiedNativeAd);
		// The show report identifies the ad by the AdMob unit id, stored as the poster id, plus
		// the position and channel set earlier.
		SelfAdInfo selfAdInfo = new SelfAdInfo();
		selfAdInfo.setPoster_id(admobUnitId);
		selfAdInfo.app_ad_position = app_ad_position;
		selfAdInfo.adChannel = adChannel;
		ShowAdView.reportShowEventByView(context, unitId, uuid, selfAdInfo, tplImp, handler);
	}

	public interface ICallback {
		void onPreSetNativeAd(TemplateView templateView, UnifiedNativeAd unifiedNativeAd);
	}
}
