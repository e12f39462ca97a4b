/*
 * Base for self-served ad views: holds the ad data, unit id, event UUID and host callback, and
 * turns clicks, closes and displays into reports. reportShowEvent sends one show report at once
 * and schedules more after the delays from the stored rule list; these stop when the view closes
 * or leaves the window. Attaching to a window registers the subclass's LifeListener with a
 * fragment in the host activity, tagged by the subclass's simple name, so the subclass hears
 * activity lifecycle events.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.AgentApi;

import java.util.List;
import java.util.UUID;

import app.editor.log.AppInfo;

public abstract class BaseView extends RelativeLayout {

    private final String TAG = "BaseView";
    public int unitid;
    public SelfAdInfo selfAdInfo;
    public IGoogleAdmob iGoogleAdmob;
    public UUID uuid;
    public AdChannel adChannel;
    public String app_ad_position;


    /**
     * Used as the lifecycle fragment tag; the constructors taking an AttributeSet keep this
     * default and also leave uuid null.
     */
    private String activityName = "BaseView";
    public boolean isClose = false;

    public View mainView;


    public BaseView(Context context, SelfAdInfo selfAdInfo, UUID eventUUID, IGoogleAdmob IGoogleAdmob) {
        super(context);
        this.selfAdInfo = selfAdInfo;
        // A null event id is replaced by a random one, so views built this way always report with
        // an id.
        this.uuid = eventUUID == null ? UUID.randomUUID() : eventUUID;
        this.iGoogleAdmob = IGoogleAdmob;
        this.activityName = getClass().getSimpleName();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract LifeListener getLifeListener();

    public abstract boolean close();

    /**
     * Returns without any callback when the ad has no link. The click is reported only if some
     * activity can open the URL, while IGoogleAdmob.onClickedAd fires either way.
     */
    public void clickAd(int adposition) {
        String url = selfAdInfo.getAnd_url();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the intent start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(this.getContext().getPackageManager()) != null) {
            this.getContext().startActivity(intent);
            clickAdReport();
        }

        if (iGoogleAdmob != null) {
            iGoogleAdmob.onClickedAd(adposition, unitid);
        }
    }


    public void clickAdReport() {
        if (selfAdInfo != null) {
            AgentApi.adClick(getContext(), unitid, AgentApi.SELFSOURCE, selfAdInfo, uuid);
            ServerApi.selfClickEvent(getContext(), selfAdInfo, unitid);
        }
    }

    public void closeAdReport() {
        if (selfAdInfo != null) {
            AgentApi.adClose(getContext(), unitid, AgentApi.SELFSOURCE, selfAdInfo);
        }
    }

    // Handler在页面结束时，removeCallbacksAndMessages
    private Handler handlerShowReport;

    /**
     * 向sdk后台上报广告展示数据
     */
    public void reportShowEvent() {
        if (selfAdInfo != null) {
            Context context = AppInfo.getAppContext(getContext());
            ServerApi.selfShowEvent(context, selfAdInfo, unitid, 0);

            // Created lazily on the main looper and reused, so all delayed reports share one queue
            // that can be cleared at once.
            if (handlerShowReport == null) {
                handlerShowReport = new Handler(Looper.getMainLooper());
            }

            AgentApi.adShow(context, unitid, AgentApi.SELFSOURCE, 0, selfAdInfo, uuid);

            // Each entry is a delay in ms: with [1000, 3000], further show reports go out 1 s and
            // 3 s after the immediate one, each tagged with its delay.
            List<Integer> reportShowadRule = SharedprefApi.getReportShowadRule(context);
            if (reportShowadRule.size() > 0) {
                for (int delayMillis : reportShowadRule) {
                    handlerShowReport.postDelayed(() -> reportShowDelayed(context, delayMillis), delayMillis);
                }
            }
        }
    }

    /**
     * Once the ad is closed or detached, the first late report to run clears every remaining one
     * as well.
     */
    private void reportShowDelayed(Context context, int delayMillis) {
        if (isClose || !ViewCompat.isAttachedToWindow(this)) {
            if (handlerShowReport != null) {
                handlerShowReport.removeCallbacksAndMessages(null);
            }
            return;
        }
        AgentApi.adShow(context, unitid, AgentApi.SELFSOURCE, delayMillis, selfAdInfo, uuid);
    }

    public Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Lifecycle tracking only works when the view's context is an Activity.
        Activity activity = getActivity();
        if (activity != null) {
            addLifeListener(activity);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 整个view移除时，停止上报
        if (handlerShowReport != null) {
            handlerShowReport.removeCallbacksAndMessages(null);
        }
    }

    private void addLifeListener(Activity activity) {
        if (getLifeListener() != null) {
            LifeListenerFragment fragment = getLifeListenerFragment(activity);
            fragment.addLifeListener(getLifeListener());
        }
    }

    public void removeLifeListener(Activity activity) {
        if (getLifeListener() != null) {
            LifeListenerFragment fragment = getLifeListenerFragment(activity);
            fragment.removeLifeListener();
        }
    }

    /**
     * Reuses the fragment found by tag, or adds a new one; commitAllowingStateLoss lets this run
     * even after the activity has saved its state.
     */
    private LifeListenerFragment getLifeListenerFragment(FragmentManager fm) {
        LifeListenerFragment fragment = (LifeListenerFragment) fm.findFragmentByTag(activityName);
        if (fragment == null) {
            fragment = new LifeListenerFragment();
            fm.beginTransaction().add(fragment, activityName).commitAllowingStateLoss();
        }

        return fragment;
    }


    private LifeListenerFragment getLifeListenerFragment(Activity activity) {
        return getLifeListenerFragment(activity.getFragmentManager());
    }

}
