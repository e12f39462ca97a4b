/*
 * Loads one ad slot through a waterfall of units from the slot's AdUnitConfig. loadAd picks a
 * unit: for key 2, subclasses run loadThirdAd; for key 1, a self ad is fetched on a worker thread
 * and the result is posted to the main-looper handler. Each failure goes through loadAdFail, which
 * moves to the next unit. When the list runs out, setLoadAdFail uses a backup self ad or reports
 * the failure to the IGoogleAdmob callback. Load, show, click and paid events go to AgentApi under
 * one uuid, and destroy clears pending handler work.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IDestroyable;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.AdUnit;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.IGoogleAdmobPaidEvent;
import com.syvitia.android.ad.model.SelfAdConfig;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.statistics.TagException;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.BaseView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import app.editor.log.AppInfo;

public abstract class ShowAdView implements IDestroyable {

	public static final int ERROR_NO_SELF_AD = -1;
	public static final int ERROR_NO_AD_UNIT = -2;
	public static final int ERROR_NO_NETWORK = -3;

	private static final String TAG = "ShowAdView";


	//配置用于广告
	public Context context;
	/**
	 * Set by the checking constructor. With the uuid constructor it stays null, so loadAd ends in
	 * setInitFail.
	 */
	private AdUnitConfig adsConfig;
	/**
	 * Unit currently being tried: key 2 is a third-party (isAdmob) unit and key 1 is a self ad. It
	 * is null until loadAd picks the first one.
	 */
	public AdUnit currentUnit;
	public int unitid;

	public IGoogleAdmob iAdCallback;
	public final int adType; // 广告类型

	private boolean isAdLoaded = false;
	private boolean isAdLoading = false;
	private Handler handler;

	//用于数据埋点
	public UUID uuid;

	/**
	 * Index into getThirdAdInfo(). It starts at -1 so the first nextADUnit call returns element 0.
	 */
	private int iCurrentAD = -1;

	/**
	 * Waterfall depth passed to onAdmobPreLoaded. A self-ad unit resets it to 0, and each later
	 * key-2 unit reached in loadAdFail raises it by one, up to 3.
	 */
	public int level = 1;
	//实际加载渠道
	private int loadedChannel = -1;
	//已加载广告的时间，取值是System.currentTimeMillis
	private long loadedTime = 0;
	public String app_ad_position;
	private static String TEST_DEVICE_ID;
	public SelfAdInfo selfAdInfo;
	public AdChannel adChannel;
	public ShowAdView(Context context, int unitid,
			IGoogleAdmob iAdCallback, int adType) throws AdInitException {
		this(context, unitid,null,iAdCallback,adType);
	}
	/**
	 * Each failed check calls setInitFail, which reports its code (-10001 not initialised, -10002
	 * no config, -10003 type mismatch) and throws AdInitException. A constructed object therefore
	 * always has a config whose type equals adType.
	 */
	public ShowAdView(Context context, int unitid, AdChannel adChannel,
			IGoogleAdmob iAdCallback, int adType) throws AdInitException {
		this.iAdCallback = iAdCallback;
		this.context = context;
		this.unitid = unitid;
		this.adType = adType;
		this.adChannel = adChannel;
		uuid = UUID.randomUUID();
		//check1:IGGAds init?
		boolean isInited = IGGAds.getIGGAds().isInited();
		if (!isInited) {
			setInitFail(TAG + " init Fail",-10001);
			return;
		}
		//check2:配置是否存在
		adsConfig = Contrl.getAdUnitConfig(context, this.unitid);
		if(adsConfig == null){
			setInitFail(TAG + " Config is null. unitId = "
			+ this.unitid,-10002);
			return;
		}
		//check3:默认配置和自己的配置是否一致
		if (adsConfig.getType() != this.adType) {
			setInitFail(TAG + " Config.type error. unitId = "
					+ this.unitid + " type = " + adsConfig.getType() + " orgType = " + this.adType, -10003);
			return;
		}
	}
	/**
	 * Runs no checks and leaves adsConfig null, so calling loadAd on such an instance throws
	 * through setInitFail.
	 */
	public ShowAdView(Context context, int unitid, UUID uuid,
			int adType, IGoogleAdmob iAdCallback) {
		this.iAdCallback = iAdCallback;
		this.context = context;
		this.unitid = unitid;
		this.adType = adType;
		this.uuid = uuid;
	}

	/**
	 * 加载第三方广告
	 */
	public abstract void loadThirdAd();

	/**
	 * Runs on the thread started by loadSelfAd. It requests with a count of 1, uses only the first
	 * entry, and posts the outcome to the main looper, so loadSelfSuccess and failSelfAdLoad both
	 * run there.
	 */
	private void requestSelfAd(){
		//列表中的广告只取第一条展示

		SelfAdConfig selfAdConfig = ServerApi.getAdListResponse(context, adType, unitid, 1, uuid);
		if (null != selfAdConfig) {
			List<SelfAdInfo> selfAdsList = selfAdConfig.getData();
			if (null != selfAdsList && selfAdsList.size() != 0) {
				final SelfAdInfo selfAdInfo = selfAdsList.get(0);
				getEventHandler().post(new Runnable() {
					@Override
					public void run() {
						loadSelfSuccess(selfAdInfo);
					}
				});
				return;
			}
		}
		// A null config and an empty list both count as failure, which loadAdFail turns into a
		// move to the next unit.
		getEventHandler().post(new Runnable() {
			@Override
			public void run() {
				failSelfAdLoad();
			}
		});
	}
	
	private void callLoadSuccess(){
		if (null != iAdCallback) {
			iAdCallback.loadAdSuccess(adType, unitid);
		}
	}
	private void failSelfAdLoad(){
		loadAdFail(ERROR_NO_SELF_AD);
	}
 
	public static AdRequest.Builder getAdRequestBuilder(Context context){
		AdRequest.Builder builder = new AdRequest.Builder();
		if (IGGAds.IsTestDevice) {
			// When IGGAds.IsTestDevice is set, this device is registered as a test device under
			// its hashed android id.
			builder.addTestDevice(getTestDeviceId(context));
		}
		return builder;
	}
	
	/**
	 * Returns the lower-case hex MD5 of the string's default-charset bytes, padding each byte to
	 * two digits: byte 0x0A becomes "0a", not "a". Returns an empty string if MD5 is unavailable.
	 */
	private static String  getMd5(String value) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return "";
		}
		byte[] digest = messageDigest.digest(value.getBytes());
		//create a hex string
		StringBuilder hexString = new StringBuilder(40);
		for (byte digestByte : digest) {
			int unsignedByte = digestByte & 0xFF;
			if (unsignedByte>>4 == 0) {
				hexString.append("0");
				hexString.append(Integer.toHexString(unsignedByte));
			} else {
				hexString.append(Integer.toHexString(unsignedByte));
			}
		}
		return hexString.toString();
	}

	/**
	 * 同样用于admob环境
	 * @param context
	 * @return
	 */
	public static String getTestDeviceId(Context context) {
		try {

			// Computed once, as the upper-cased MD5 of the android id. On any error the previous
			// value, possibly null, is returned.
			if (TextUtils.isEmpty(TEST_DEVICE_ID)) {
				String android_id = Settings.Secure.getString(
						context.getContentResolver(), 
						"android_id");
				TEST_DEVICE_ID = getMd5(android_id).toUpperCase();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return TEST_DEVICE_ID;
	}
	/**
	 * Handles both a fetched self ad and a backup ad. It marks channel 1 as loaded, stamps
	 * position and channel, stores the ad, and then posts the success callback to the main looper.
	 */
	private  void loadSelfSuccess(SelfAdInfo selfAdInfo){
		setAdLoaded(1);
		updateAgentParam(selfAdInfo);
		loadHandleSelf(selfAdInfo);
		getEventHandler().post(new Runnable() {
			
			@Override
			public void run() {
				callLoadSuccess();
			}
		});
	}
	/**
	 * Advances iCurrentAD and returns that unit, or null when there is no config or list or the
	 * list is used up. With two units, calls return unit 0, then unit 1, then null, and because
	 * the index keeps growing, later calls also return null.
	 */
	private AdUnit nextADUnit(){

		if(adsConfig == null) {
			return null;
		}
		ArrayList<AdUnit> thirdAdInfo = adsConfig.getThirdAdInfo();
		if (thirdAdInfo == null || thirdAdInfo.isEmpty()) {
			return null;
		}
		iCurrentAD++;
		iCurrentAD = iCurrentAD < 0 ? 0 : iCurrentAD;
		if (iCurrentAD < thirdAdInfo.size()) {
			return thirdAdInfo.get(iCurrentAD);
		}
		return null;
	}
	
    /**
     * Drops every pending Runnable on the shared handler, including posted load results and
     * delayed show reports scheduled through the instance methods.
     */
    public void destroy() {
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}
    }
    private void reportException(String message,String code){
		TagException adError = new TagException();
		if (!TextUtils.isEmpty(code)) {
			adError.code = code;
		}
		AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
		if (adHeadParam != null) {
			adError.ad_app_id = adHeadParam.getAd_app_id();
		}
		adError.adType = adType;
		adError.unitId = getCurrentADSrcID();
		adError.requestBody =  message;
		adError.setEventChannel(AdChannel.getEventChannel(adChannel));
		ADIGGAgent.getIGGAgent().onEvent(adError);

	}
	/**
	 * Always throws after reporting to both ADIGGAgent and AgentApi, so callers never continue
	 * past it.
	 */
	private void setInitFail(String message, int errorCode) throws AdInitException{
		isAdLoading = false;
		Log.d(TAG, "setInitFail = " + message);
		String errorCodeStr = String.valueOf(errorCode);
		reportException(message, errorCodeStr);
		SelfAdInfo selfAdInfo = getAgentAdInfo();
		AgentApi.adInitError(context, selfAdInfo, unitid,errorCodeStr,
				AgentApi.GOOGLESOURCE, uuid);
		AdInitException adInitException = new AdInitException( message);
		adInitException.errorCode = errorCode;
		throw adInitException;
	}
	/**
	 * @param message
	 * @param code -1 no SelfAd ,-2 no Unit ,-3 no network 其他值为admob定义
	 */
	private void setLoadAdFail(int code,String message){
		// If a backup self ad is configured for this ad type, the failure becomes a success
		// through loadSelfSuccess, and the callback sees loadAdSuccess instead of loadAdFail.
		SelfAdInfo selfAdInfo = Contrl.getBackupListConfig(context,String.valueOf(adType));
		if(selfAdInfo != null){
			//注意不要打开Activity 要报load succss 消息
			loadSelfSuccess(selfAdInfo);
			return;
		}
		isAdLoading = false;
		Log.d(TAG, "setLoadAdFail = " + message);
		if (null != iAdCallback) {
			iAdCallback.loadAdFail(adType, unitid, code);
		}
		// A network outage still reaches the callback but is not sent as an exception event.
		if (code != ERROR_NO_NETWORK) {
			reportException(message, String.valueOf(code));
		}
	}
	/**
	 * Channel 1 marks a self ad (loadSelfSuccess) and 2 a third-party fill
	 * (notifyAndReportLoadSuccess). getLoadedChannel returns -1 until then.
	 */
	public void setAdLoaded(int channel) {
		isAdLoaded = true;
		isAdLoading = false;
		loadedChannel = channel;
		loadedTime = System.currentTimeMillis();
	}
	public String getAdmobUnitId(){
		if (isAdmob()) {
			return currentUnit.getCode();
		}
		return null;
	}
	
	public boolean isAdLoading(){
		return isAdLoading;
	}
	/**
	 * Keeps currentUnit if it is already set, so a repeat call retries the same unit; only
	 * loadAdFail moves down the list. A key other than 1 or 2 starts no load and leaves
	 * isAdLoading true.
	 */
	public void loadAd() throws AdInitException{
		isAdLoading = true;
		isAdLoaded = false;
		if(adsConfig == null) {
			setInitFail("loadAdmob Config positionId Fail unitid = " + unitid, -10004);
			return;
		}
		if (!UIUtil.isAvailableNetwork(context)) {
			setLoadAdFail(ERROR_NO_NETWORK,"NetWorkError");
			return;
		}
		if(currentUnit == null){
			currentUnit = nextADUnit();
			Log.d(TAG, "type = " + adType+ " loadAd UnitId: " + getCurrentADSrcID());
		}
		if (null != currentUnit) {
			int key = currentUnit.getKey();
			if (key == 2) {
				level = 1;
				selfAdInfo = null;
				loadThirdAd();
			} else if (key == 1) {
				level = 0;
				loadSelfAd();
			}
		} else {
			setLoadAdFail(ERROR_NO_AD_UNIT, "loadAd currentUnitId = null unitid = " + unitid);
		}
	}
	/**
	 * Retries with the next unit when a config and a current unit exist and the network is up, and
	 * otherwise ends the load with the given code. For units [self, third, third]: the self ad
	 * runs at level 0, its failure loads unit 1 at level 1, that failure loads unit 2 at level 2,
	 * and the next failure goes to setLoadAdFail.
	 */
	public void loadAdFail(int code) {
		// Without a config or a unit there is nothing to advance through, so the failure is final
		// and is also logged as a request error.
		if(adsConfig == null || currentUnit == null){
			setLoadAdFail(code, "4-" + TAG + " loadAdFail error = " + code + " posId = "+ unitid);
			SelfAdInfo selfAdInfo = getAgentAdInfo();
			AgentApi.adReqError(context, selfAdInfo, unitid, String.valueOf(code),
					AgentApi.GOOGLESOURCE, uuid);
			return;
		}
		if (!UIUtil.isAvailableNetwork(context)) {
			setLoadAdFail(ERROR_NO_NETWORK, "NetWorkError");
			return;
		}
		currentUnit = nextADUnit();
		if (null != currentUnit) {
			int key = currentUnit.getKey();
			if (key == 2) {
				if (level == 0) {
					level = 1;
				} else if (level == 1) {
					level = 2;
				} else if( level == 2){
					level = 3;
				}
				selfAdInfo = null;
				loadThirdAd();
			} else if (key == 1) {
				level = 0;
				loadSelfAd();
			}
		} else {
			setLoadAdFail(code, "6-" + TAG + " loadAdFail error = " + code + " posId = " + unitid);
			SelfAdInfo selfAdInfo = getAgentAdInfo();
			AgentApi.adReqError(context, selfAdInfo, unitid, String.valueOf(code),
					AgentApi.GOOGLESOURCE, uuid);
		}
	}
	public void loadHandleSelf(SelfAdInfo selfAdInfo) {
		this.selfAdInfo = selfAdInfo;
	}
	/**
	 * The request runs on a new plain thread, so its results must come back through
	 * getEventHandler.
	 */
	public void loadSelfAd(){
		isAdLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestSelfAd();
			}
		}).start();
	}
	/**
	 * A new SelfAdInfo used only for reporting. It carries the current unit code as poster id,
	 * plus position and channel.
	 */
	public SelfAdInfo getAgentAdInfo(){
		SelfAdInfo agentAdInfo = new SelfAdInfo();
		agentAdInfo.setPoster_id(getCurrentADSrcID());
		updateAgentParam(agentAdInfo);
		return agentAdInfo;
	}
	public void updateAgentParam(SelfAdInfo agentAdInfo) {
		if (agentAdInfo != null) {
			agentAdInfo.app_ad_position = app_ad_position;
			agentAdInfo.adChannel = adChannel;
		}
	}
	public boolean isAdmob(){
		return currentUnit != null && currentUnit.getKey() == 2;
	}
	
	public boolean isLoaded() {
		return isAdLoaded;
	}
	/**
	 * onAdmobPreLoaded is sent only once a unit is set, with that unit's code and the waterfall
	 * level.
	 */
	public void notifyLoadSuccess(){
		if (null != iAdCallback) {
			iAdCallback.loadAdSuccess(adType, unitid);
			if (currentUnit != null) {
				iAdCallback.onAdmobPreLoaded(adType, getCurrentADSrcID(), level);
			}
		}
	}
	public void notifyAdShow(){
		if(iAdCallback != null){
			iAdCallback.onShowAd(adType,unitid);
		}
	}
	public void notifyAdClose(){
		if(iAdCallback != null){
			iAdCallback.close(adType,unitid);
		}
	}
	public String getCurrentADSrcID(){
		if(currentUnit != null){
			return currentUnit.getCode();
		}
		return null;
	}
	/**
	 * Lazily creates one main-looper handler under a lock, so concurrent callers share the same
	 * instance; destroy() clears its queue.
	 */
	public Handler getEventHandler() {
		if (null == handler) {
			synchronized (this) {
				if (null == handler) {
					handler = new Handler(
							Looper.getMainLooper());
				}
			}
		}
		return handler;
	}
	public void reportShowEvent(Context context, SelfAdInfo selfAdInfo, Callable<Boolean> checkLive) {
		reportShowEvent(context, unitid, uuid, selfAdInfo, checkLive, getEventHandler());
	}
	public void reportShowEventByView(Context context, SelfAdInfo selfAdInfo, View lifeView) {
		reportShowEventByView(context, unitid, uuid, selfAdInfo, lifeView, getEventHandler());
	}
	/**
	 * Reports one show at once with delay 0, then schedules one more show report for each delay in
	 * the stored rule list. For rules [1000, 5000], reports go out at 0, 1 s and 5 s. If checkLive
	 * returns false when a report fires, that report is skipped and all scheduled ones are removed
	 * from the handler.
	 */
	private static void reportShowEvent(
			Context context, 
			int unitId, 
			UUID uuid,
			final SelfAdInfo selfAdInfo,
			final Callable<Boolean> checkLive,
			final Handler handler){
		if ((null == context) || (null == handler)) {  
			return;
		}
		final Context appContext = AppInfo.getAppContext(context);
		final int fUnitId = unitId;
		final UUID fuuid=uuid;
		AgentApi.adShow(appContext, unitId, AgentApi.GOOGLESOURCE, 0L, selfAdInfo,uuid);
		List<Integer> reportAdList = SharedprefApi.getReportShowadRule(appContext);
		if(reportAdList.size() > 0){
			final List<Runnable> runnablesList = new ArrayList<Runnable>(reportAdList.size());
			for(final Integer report: reportAdList){
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						try{
							// Exceptions from checkLive or the report are swallowed, so a failed
							// check neither breaks the handler thread nor cancels later reports.
							if ((null != checkLive) && !checkLive.call()) {
								// 视图已不可见，取消剩余的展示上报
								for (Runnable runnable: runnablesList) {
									if (null != runnable) {
										try {
											handler.removeCallbacks(runnable);
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								AgentApi.adShow(appContext, fUnitId, AgentApi.GOOGLESOURCE,
										report.intValue(), selfAdInfo, fuuid);
							}
						} catch (Exception e) {
							//nothing
						}
					}
				};
				runnablesList.add(runnable);
				handler.postDelayed(runnable, report.intValue());
			}
		}
	}
	/**
	 * With a view, live means the view is still attached to a window; without one, every scheduled
	 * report is sent.
	 */
	public static void reportShowEventByView(
			Context context, 
			int unitId, 
			UUID uuid,
			final SelfAdInfo selfAdInfo,
			final View lifeView,
			final Handler handler){
		if (null == context) {
            return;
        }
		if (null != lifeView) {
			reportShowEvent(context, unitId, uuid, selfAdInfo, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return ViewCompat.isAttachedToWindow(lifeView);
				}
			}, handler);
		} else {
			reportShowEvent(context, unitId, uuid, selfAdInfo, null, handler);
		}
	}
	public void reportThridAdReq(){
		SelfAdInfo selfAdInfo = getAgentAdInfo();
		AgentApi.adReq(context, unitid, AgentApi.GOOGLESOURCE, selfAdInfo,uuid);
	}
	/**
	 * Marks channel 2 as loaded before notifying, so isLoaded() is already true inside
	 * loadAdSuccess callbacks.
	 */
	public void notifyAndReportLoadSuccess(){
		setAdLoaded(2);
		notifyLoadSuccess();
		SelfAdInfo selfAdInfo = getAgentAdInfo();
		AgentApi.adFill(context,unitid,AgentApi.GOOGLESOURCE,selfAdInfo,uuid);
	}
	public void notifyAndReportAdClick(){
		if (null != iAdCallback) {
			iAdCallback.onClickedAd(adType, unitid);
		}
		SelfAdInfo selfAdInfo = getAgentAdInfo();
		AgentApi.adClick(context, unitid, AgentApi.GOOGLESOURCE, selfAdInfo,uuid);
	}

	/**
	 * Uploads the paid event only when precision is known, sending the value in micros as a string
	 * and the mediation adapter name when responseInfo exists. The callback is told in every case,
	 * provided it implements IGoogleAdmobPaidEvent.
	 */
	public void reportPaidEvent(AdValue adValue,ResponseInfo responseInfo) {
			Log.d(TAG,"reportPaidEvent adValue.getValueMicros() = " + adValue.getValueMicros());
			int precisionType = adValue.getPrecisionType();
			if (precisionType != AdValue.PrecisionType.UNKNOWN) {
				AdPaid adPaid = new AdPaid();
				adPaid.setPaid_value(String.valueOf(adValue.getValueMicros()));
				adPaid.setCurrency(adValue.getCurrencyCode());
				adPaid.setPrecision(String.valueOf(precisionType));
				if ((responseInfo != null)) {
					adPaid.setAd_network(responseInfo.getMediationAdapterClassName());
				}
				SelfAdInfo selfAdInfo = getAgentAdInfo();
				//数据埋点上传
				AgentApi.adPaidEvent(context, unitid,AgentApi.GOOGLESOURCE,selfAdInfo, uuid,adPaid);
			}
				//回调给开发者
            if (iAdCallback != null && iAdCallback instanceof IGoogleAdmobPaidEvent) {
            	((IGoogleAdmobPaidEvent) iAdCallback).onPaidEvent(adValue);
            } else {
				Log.d(TAG,"iAdCallback 强转失败, iAdCallback == null : " + (iAdCallback == null) +
						" | iAdCallback instanceof IGoogleAdmobPaidEvent : " + (iAdCallback instanceof IGoogleAdmobPaidEvent)
				);
            }
	}
	public abstract BaseView showSelfAdActivity(Activity activity);

	public Context getContext() {
		return context;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public int getLoadedChannel() {
		return loadedChannel;
	}
	public void setiGoogleAdmob(IGoogleAdmob adCallback){
		this.iAdCallback = adCallback;
	}
	public IGoogleAdmob getiGoogleAdmob(){
		return iAdCallback;
	}

	public void setAdChannel(AdChannel adChannel) {
		this.adChannel = adChannel;
	}
}
