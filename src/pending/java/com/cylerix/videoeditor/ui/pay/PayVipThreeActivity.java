/*
 * Runs a subscription purchase screen: a vertical list of pay items, a horizontal banner that
 * scrolls on its own, and a purchase flow driven through a PayHelper kept in the field named
 * presenter, which is separate from the PayPresenter returned by getPresenter(). onCreate sets the
 * layout, then initViews builds the helper and both adapters, then initData initialises the helper
 * from intent extras and asks the PayPresenter for items and user info. Loaded items come back
 * through onPayItemsLoaded, which picks the default selection and hands SKU ids to the helper. Pay
 * outcomes return through payCallback, and pressing back may open a retention dialog instead of
 * closing.
 */
package com.cylerix.videoeditor.ui.pay;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.common.pay.model.PaySubBannerItem;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.PayItemInfo;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.videoeditor.ui.pay.adapter.PayItemThreeAdapter;
import com.cylerix.videoeditor.ui.pay.adapter.PaySubBannerItemThreeAdapter;

import app.base.utils.DateUtils;
import app.base.utils.ScreenUtils;
import app.common.pay.dialog.SubscriptionRetentionDialog;
import app.common.pay.helper.PayHelper;
import app.common.pay.helper.callback.PayCallback;
import app.editor.ui.pay.presenter.PayPresenter;
import app.editor.ui.pay.presenter.impl.PayPresenterImpl;

import kotlin.collections.ArraysKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Implements PayView so the PayPresenter's results, onPayItemsLoaded and onPayStateChanged, are
 * delivered to this activity.
 */
public final class PayVipThreeActivity extends BaseActivity<PayPresenter> implements PayPresenter.PayView {
    public static final String TAG = "PayVipThreeActivity";

    /**
     * Intent extra keys read in initData; a missing source extra defaults to 1, and a missing
     * sources list is passed on as null.
     */
    public static final String PAY_SOURCE_KEY = "key_pay_source";
    public static final String PAY_SOURCES_KEY = "key_pay_sources";

    public PayItemThreeAdapter payItemAdapter;
    public PaySubBannerItemThreeAdapter bannerAdapter;
    /**
     * Holds a PayHelper despite its name; it is null until initViews creates it, which is why
     * every use checks for null first.
     */
    public PayHelper presenter;
    public LinearLayoutManager bannerLayoutManager;

    // Cache of views looked up by id
    public HashMap viewCache;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity; it is shared by the banner scroll loop and cleared in onDestroy.
     */
    public Handler handler = new Handler();

    /**
     * Each run scrolls one step and reposts itself, forming a loop that only onDestroy stops.
     */
    public Runnable scrollRunnable = new Runnable() {

        @Override
        public final void run() {
            PayVipThreeActivity.this.scrollBannerStep();
        }
    };

    public final PayItemThreeAdapter.OnItemClickListener itemClickListener = new PayItemThreeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, PayItemInfo info) {
            PayHelper helper = PayVipThreeActivity.this.presenter;
            if (helper != null) {
                helper.setSelectedItem(info);
            }
        }
    };

    public final PayCallback payCallback = new PayCallback() {
        @Override
        public void onPayStart() {
        }

        @Override
        public void onPayResult(boolean success, String orderId, boolean consume) {
            // Success passes the order id and consume flag on to onPaySucceed; any failure ends
            // the flow through onPayFinished(false).
            if (success) {
                PayVipThreeActivity.this.onPaySucceed(success, orderId, consume);
            } else {
                PayVipThreeActivity.this.onPayFinished(false);
            }
        }

        @Override
        public void onPayFailed(String skuId, String error, String code, int payFrom) {
            PayPresenter payPresenter = PayVipThreeActivity.this.getPresenter();
            // A null sku id throws here, so no error is reported for it.
            if (skuId == null) {
                throw new NullPointerException();
            }
            payPresenter.reportPayError(skuId, error, code, payFrom);
        }

        @Override
        public void onFinish() {
            PayVipThreeActivity.this.finish();
        }

        @Override
        public void onDataChanged() {
            // Redraws the item list when the helper signals that its data changed.
            PayItemThreeAdapter adapter = PayVipThreeActivity.this.payItemAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Used only by the retention dialog opened in onBackPressed: paying buys the item the dialog
     * passes back, and closing ends the activity.
     */
    public SubscriptionRetentionDialog.OnActionListener payDialogListener = new SubscriptionRetentionDialog.OnActionListener() {
        @Override
        public void onPay(PayItemInfo info) {
            PayVipThreeActivity.this.startPayment(info);
        }

        @Override
        public void onClose() {
            PayVipThreeActivity.this.finish();
        }
    };

    /**
     * Calls findViewById only on a cache miss. A null result is stored too, but because get then
     * returns null, that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public int getNavigationIconRes() {
        return R.drawable.svg_close_1;
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenterImpl(this);
    }

    /**
     * Returns at most one true per calendar day, because each true writes today's date and both
     * branches return false once that date is stored. When the helper is missing or its page type
     * is not 2, the date check is the only gate. For page type 2, nextInt(101) draws 0 to 100, and
     * the popup passes only if the draw does not exceed the "subscription_retention" config. A
     * config of 30 passes 31 of 101 draws, about 31%, and a config of 100 or more always passes.
     */
    public final boolean shouldShowRetentionPopup() {
        String lastShowRetentionDate = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "");
        PayHelper helper = presenter;
        if (helper == null || helper.getPageType() != 2) {
            if (!Objects.equals(lastShowRetentionDate, DateUtils.getCurrentDate())) {
                ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate());
                ConfigMng.getInstance().apply();
                return true;
            }
            return false;
        }
        ConfigService configService = ConfigService.getInstance();
        int retentionProbability = configService.getConfig().getInt("subscription_retention");
        if (new Random().nextInt(100 + 1) > retentionProbability || Objects.equals(lastShowRetentionDate, DateUtils.getCurrentDate())) {
            return false;
        }
        ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate());
        ConfigMng.getInstance().apply();
        return true;
    }

    /**
     * Must run after initViews, since that creates the helper; without it init would be skipped.
     */
    public final void initData() {
        PayHelper helper = presenter;
        if (helper != null) {
            helper.init(getIntent().getIntExtra(PAY_SOURCE_KEY, 1), getIntent().getIntegerArrayListExtra(PAY_SOURCES_KEY), TAG, this);
        }
        // Both answers arrive asynchronously through the PayView callbacks, such as
        // onPayItemsLoaded.
        getPresenter().requestPayItems();
        getPresenter().requestUserInfo();
        ((TextView) findCachedView(R.id.mTvGo)).postDelayed(new Runnable() {
            @Override
            public final void run() {
                PayHelper purchasesHelper = PayVipThreeActivity.this.presenter;
                if (purchasesHelper != null) {
                    purchasesHelper.checkPendingPurchases();
                }
                PayHelper historyHelper = PayVipThreeActivity.this.presenter;
                if (historyHelper != null) {
                    historyHelper.queryPurchaseHistory();
                }
            }
        }, 1000L);
        // Starts the banner loop half a second after setup.
        handler.postDelayed(scrollRunnable, 500L);
    }

    /**
     * The helper is created and given its callback before initPayItems, so any callback raised
     * while items initialise reaches this activity.
     */
    public final void initViews() {
        setupToolbar((Toolbar) findCachedView(R.id.toolbar), true);
        presenter = new PayHelper();
        PayHelper helper = presenter;
        if (helper != null) {
            helper.setPayCallback(payCallback);
        }
        RecyclerView mRvCommonList = (RecyclerView) findCachedView(R.id.mRvCommonList);
        mRvCommonList.setLayoutManager(new LinearLayoutManager(this));
        PayHelper initHelper = presenter;
        if (initHelper != null) {
            initHelper.initPayItems();
        }
        PayHelper listHelper = presenter;
        // A missing helper or item list throws here, before any adapter is built.
        ArrayList<PayItemInfo> payItemInfos = listHelper != null ? listHelper.getPayItems() : null;
        if (payItemInfos == null) {
            throw new NullPointerException();
        }
        PayItemThreeAdapter payItemThreeAdapter = new PayItemThreeAdapter(this, payItemInfos);
        payItemAdapter = payItemThreeAdapter;
        if (payItemThreeAdapter == null) {
            throw new NullPointerException();
        }
        payItemThreeAdapter.setOnItemClickListener(itemClickListener);

        ((RecyclerView) findCachedView(R.id.mRvCommonList)).addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(16.0f)));
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.mRvCommonList);
        recyclerView.setAdapter(payItemAdapter);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_vip_btn);
        TextView mTvGo = (TextView) findCachedView(R.id.mTvGo);
        mTvGo.startAnimation(anim);

        ArrayList<PaySubBannerItem> subBannerItems = getPresenter().getSubBannerItems();
        bannerAdapter = new PaySubBannerItemThreeAdapter(this, subBannerItems);
        // Fits two banner items plus 80dp of margins across the screen, with height equal to width
        // / 0.8. For example, a 1080px screen at density 3 gives (1080 − 240) / 2 = 420px wide and
        // 525px high.
        int contentWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(80.0f)) / 2;
        int contentHeight = (int) (contentWidth / 0.8);
        PaySubBannerItemThreeAdapter paySubBannerItemAdapter = bannerAdapter;
        if (paySubBannerItemAdapter != null) {
            paySubBannerItemAdapter.setItemSize(contentWidth, contentHeight);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        bannerLayoutManager = linearLayoutManager;
        if (linearLayoutManager != null) {
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }

        ((RecyclerView) findCachedView(R.id.mRvBannerList)).setLayoutManager(bannerLayoutManager);
        // Banner gaps are 20dp, and the first item gets an extra 4dp (see
        // SpaceItemBannerDecoration).
        int bannerSpacing = ScreenUtils.dp2px(20.0f);
        ((RecyclerView) findCachedView(R.id.mRvBannerList)).addItemDecoration(new SpaceItemBannerDecoration(bannerSpacing));
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(R.id.mRvBannerList);
        recyclerView2.setAdapter(bannerAdapter);
    }

    /**
     * Does nothing without a helper; info can be null when payGo runs with nothing selected.
     */
    public final void startPayment(PayItemInfo info) {
        PayHelper helper = presenter;
        if (helper != null) {
            helper.pay(info);
        }
    }

    // Auto-scrolls the banner list; Arabic layouts scroll the other way
    public final void scrollBannerStep() {
        if (Objects.equals(LanguageUtil.getLanguage(), "ar") || Objects.equals(LanguageUtil.getLanguage(), "arb")) {
            ((RecyclerView) findCachedView(R.id.mRvBannerList)).scrollBy(-3, 0);
        } else {
            ((RecyclerView) findCachedView(R.id.mRvBannerList)).scrollBy(3, 0);
        }
        // At 3px every 20ms the banner moves about 150px per second.
        handler.postDelayed(scrollRunnable, 20L);
    }

    /**
     * Picks the first item with no promotion (promotionBeginTime <= 0) whose monthType is 1 when
     * "default_pay_month" is 1, and 12 for any other value. index ends at that item's position.
     * For types [1, 12, 12] with a default of 12, it stays 0 after the first item and becomes 1 on
     * the match. If nothing matches, no item is selected but index ends at size − 1, the last row,
     * and an empty list leaves it at −1.
     */
    @Override
    public void onPayItemsLoaded(List<? extends PayItemInfo> payItemInfos) {
        ConfigService configService = ConfigService.getInstance();
        int defaultPayMonth = configService.getConfig().getInt("default_pay_month");
        PayHelper helper = presenter;
        if (helper != null) {
            helper.setPayItemInfos(payItemInfos);
        }
        int index = -1;
        for (PayItemInfo info : payItemInfos) {
            if (defaultPayMonth == 1) {
                if (info.monthType == 1 && info.promotionBeginTime <= 0) {
                    PayHelper monthHelper = presenter;
                    if (monthHelper != null) {
                        monthHelper.setSelectedItem(info);
                    }
                    index++;
                    break;
                }
            } else if (info.monthType == 12 && info.promotionBeginTime <= 0) {
                PayHelper yearHelper = presenter;
                if (yearHelper != null) {
                    yearHelper.setSelectedItem(info);
                }
                index++;
                break;
            }
            index++;
        }
        PayHelper indexHelper = presenter;
        if (indexHelper != null) {
            indexHelper.setSelectedIndex(index);
        }
        PayItemThreeAdapter selectAdapter = payItemAdapter;
        if (selectAdapter != null) {
            selectAdapter.setSelectedPosition(index);
        }
        RecyclerView.Adapter notifyAdapter = payItemAdapter;
        if (notifyAdapter != null) {
            notifyAdapter.notifyDataSetChanged();
        }
        PayHelper sizeHelper = presenter;
        ArrayList<PayItemInfo> payItems = sizeHelper != null ? sizeHelper.getPayItems() : null;
        if (payItems == null) {
            throw new NullPointerException();
        }
        // Sized for every item plus two fixed extra SKU ids. With three items the array has five
        // slots: item ids fill 0 to 2, then the week id goes at 3 and the half-year id at 4.
        String[] skuIds = new String[payItems.size() + 2];
        int skuIndex = 0;
        Iterator<? extends PayItemInfo> iterator = payItemInfos.iterator();
        while (iterator.hasNext()) {
            skuIds[skuIndex] = iterator.next().itemId;
            ++skuIndex;
        }
        PayHelper weekHelper = presenter;
        ArrayList<PayItemInfo> weekItems = weekHelper != null ? weekHelper.getPayItems() : null;
        if (weekItems == null) {
            throw new NullPointerException();
        }
        skuIds[weekItems.size()] = "ve.1week";
        PayHelper halfYearHelper = presenter;
        ArrayList<PayItemInfo> halfYearItems = halfYearHelper != null ? halfYearHelper.getPayItems() : null;
        if (halfYearItems == null) {
            throw new NullPointerException();
        }
        skuIds[halfYearItems.size() + 1] = "ve.halfyear";
        PayHelper skuHelper = presenter;
        if (skuHelper != null) {
            // A null id fails here, before the helper stores the ids.
            ArraysKt.requireNoNulls(skuIds);
            skuHelper.setSkuIds(skuIds);
        }

        PayHelper queryHelper = presenter;
        if (queryHelper != null) {
            // Called only after setSkuIds, so the helper holds the full id list when the query
            // starts.
            queryHelper.querySkuDetails();
        }
    }

    /**
     * Passes the presenter's two state values straight to the helper.
     */
    @Override
    public void onPayStateChanged(int first, int second) {
        PayHelper helper = presenter;
        if (helper != null) {
            helper.updatePayState(first, second);
        }
    }

    /**
     * Turns off the base title bar; initViews sets up the layout's own toolbar instead.
     */
    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    /**
     * The retention check, and its write of the date, only runs when an item is selected. When the
     * dialog is shown the activity stays open until the dialog's listener either pays or finishes.
     */
    @Override
    public void onBackPressed() {
        PayHelper helper = presenter;
        if ((helper != null ? helper.getSelectedItem() : null) != null) {
            if (shouldShowRetentionPopup()) {
                AgentEvent.report("subscription");
                AgentEvent.report("stay_subscription");
                PayHelper payFromHelper = presenter;
                if (payFromHelper != null) {
                    // Pay source 30 tags purchases started from the retention dialog; payGo uses
                    // −1 instead.
                    payFromHelper.setPayFrom(30);
                }
                SubscriptionRetentionDialog dialog = SubscriptionRetentionDialog.Companion.newInstance(this, presenter != null ? presenter.getSelectedItem() : null);
                dialog.setOnActionListener(payDialogListener);
                dialog.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The layout must be set before initViews looks up views, and initViews must run before
     * initData uses the helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_three);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message on this handler, which ends the banner scroll
        // loop.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the privacy policy URL from the app config in the in-app browser; it takes a View so
     * it fits a click-handler signature.
     */
    public final void onPolice(View view) {
        BrowseWebActivity.start(this, getPresenter().getAppConfig().privacyPolicy, this.getString(com.pelvovik.R.string.index_txt_privacy), false);
    }

    /**
     * Passes the consume request to the helper when one exists.
     */
    public final void onConsume(View view) {
        PayHelper helper = presenter;
        if (helper != null) {
            helper.consume();
        }
    }

    /**
     * Same as onPolice, but opens the terms-of-service URL.
     */
    public final void onTerm(View view) {
        BrowseWebActivity.start(this, getPresenter().getAppConfig().termsService, this.getString(com.pelvovik.R.string.index_txt_service), false);
    }

    /**
     * Marks the pay source as −1 before buying whatever item the helper currently has selected.
     */
    public final void payGo(View view) {
        PayHelper helper = presenter;
        if (helper != null) {
            helper.setPayFrom(-1);
        }

        PayHelper selectedHelper = presenter;
        this.startPayment(selectedHelper != null ? selectedHelper.getSelectedItem() : null);
    }

    /**
     * Adds top spacing to every item except the first. lastPosition keeps the last position
     * queried, and −1 (no adapter position) also gets no offset.
     */
    public static final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public int lastPosition;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
            this.lastPosition = -1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            this.lastPosition = parent.getChildAdapterPosition(view);
            if (this.lastPosition > 0) {
                outRect.top = this.spacing;
            }
        }
    }

    /**
     * Gives every item a left gap. Position 0, and also −1 when there is no position, gets an
     * extra 4dp: at density 3, 60px instead of 72px for the first item.
     */
    public static final class SpaceItemBannerDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public int lastPosition;

        public SpaceItemBannerDecoration(int spacing) {
            this.spacing = spacing;
            this.lastPosition = -1;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            this.lastPosition = parent.getChildAdapterPosition(view);
            if (this.lastPosition > 0) {
                outRect.left = this.spacing;
            } else {
                outRect.left = this.spacing + ScreenUtils.dp2px(4.0f);
            }
        }
    }
}
