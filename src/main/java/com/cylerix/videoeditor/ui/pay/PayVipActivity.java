/*
 * Runs a subscription purchase screen: a RecyclerView of pay items, a PurchaseManager that does
 * the store work, and a PayPresenter (from getPresenter) that loads items and verifies orders.
 * onCreate builds the views and the manager first, then initData sets up the manager from intent
 * extras and asks the presenter for items. Once items arrive, showPayItems picks a default item
 * and registers the SKUs. Order results go from the manager to the presenter's purchaseVip.
 * Verification results come back through onPayResult to the manager. Backing out may show a
 * one-a-day retention dialog before finishing.
 */
package com.cylerix.videoeditor.ui.pay;

import android.graphics.Rect;
import android.os.Bundle;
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
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.api.entities.PayItemInfo;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.videoeditor.ui.pay.adapter.PayItemAdapter;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import app.base.util.DensityUtils;
import app.dialog.PayDialog;
import app.editor.log.DateUtils;
import app.pay.contract.PayContract;
import app.pay.presenter.PayPresenter;
import app.payment.PurchaseManager;
import app.payment.listener.PayCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class PayVipActivity extends BaseActivity<PayContract>
        implements PayContract.PayView {
  public static final String paySourceKey = "key_pay_source";
  public static final String paySourcesKey = "key_pay_sources";
  public static final String tag = "PayVipActivity";
  /**
   * Raw map from view id to the View found for it, created lazily by getCachedView.
   */
  public HashMap viewCache = null;

  public PayItemAdapter adapter = null;
  /**
   * Holds the billing manager, not the contract presenter returned by getPresenter(); it is null
   * until initViews runs.
   */
  public PurchaseManager presenter = null;
  /**
   * Tapping a row only records the selection on the manager; the purchase itself starts from payGo
   * or the retention dialog.
   */
  public final PayItemAdapter.OnItemClickListener adapterListener = new PayItemAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(int position, PayItemInfo info) {
      PurchaseManager presenter = PayVipActivity.this.presenter;
      if (presenter != null) {
        presenter.setSelectedItem(info);
      }
    }
  };

  /**
   * Receives the manager's billing events; it is registered in initViews before any item work
   * starts.
   */
  public final PayCallback presenterListener = new PayCallback() {
    @Override
    public void onDisconnected() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onPurchaseResult(boolean isSuccess, String orderId, boolean reportPrice) {
      // On success the loading view is kept and shown with the order id and price flag; on failure
      // it is just hidden.
      if (isSuccess) {
        PayVipActivity.this.showLoadingWithTextAndFlag(isSuccess, orderId, reportPrice);
        return;
      }
      PayVipActivity.this.showLoading(false);
    }

    @Override
    public void onOrderResult(String orderId, String pid, String payType, int position) {
      PayContract presenter = PayVipActivity.this.getPresenter();
      // A null order id throws NullPointerException here, so purchaseVip is never called with
      // null.
      if (orderId == null) {
        Intrinsics.throwNpe();
      }
      presenter.purchaseVip(orderId, pid, payType, position);
    }

    @Override
    public void onRestore() {
      PayVipActivity.this.finish();
    }

    @Override
    public void onConnected() {
      RecyclerView.Adapter adapter = PayVipActivity.this.adapter;
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  };


  /**
   * Looks up a view once by id and serves it from the map afterwards; a null result is stored but
   * looked up again next time, because get returns null.
   */
  public View getCachedView(int view) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View v = (View) viewCache.get(view);
    if (v == null) {
      v = findViewById(view);
      viewCache.put(view, v);
    }
    return v;
  }

  @Override
  public PayContract createPresenter() {
    return new PayPresenter(this);
  }

  @Override
  public int getDefaultIconRes() {
    return R.drawable.svg_close_1;
  }

  // The retention popup shows at most once a day; in mode 2 only with the configured chance.
  public final boolean shouldShowRetentionPopup() {
    // Holds the last day the popup was shown, compared with DateUtils.getCurrentDate() to limit it
    // to once a day.
    String lastDay = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "");
    PurchaseManager presenter = this.presenter;
    if (presenter != null && presenter.getPaySource() == 2) {
      ConfigService configService = ConfigService.getInstance();
      // The switch value acts as a percent chance of showing the popup.
      int p = configService.getToolsModule().getFunctionSwitchValue("subscription_retention");
      Random random = new Random();
      // nextInt(101) yields 0 to 100 inclusive, so p = 30 passes on 31 of 101 draws and p = 100
      // always passes.
      if (random.nextInt(101) <= p) {
        boolean notShownToday;
        if (!Intrinsics.areEqual(lastDay, DateUtils.getCurrentDate())) {
          notShownToday = true;
        } else {
          notShownToday = false;
        }
        if (notShownToday) {
          // The day is saved and committed only when the popup will show, so a failed chance roll
          // leaves today still open.
          ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate());
          ConfigMng.getInstance().commit();
          return true;
        }
      }
    } else {
      boolean notShownToday;
      if (!Intrinsics.areEqual(lastDay, DateUtils.getCurrentDate())) {
        notShownToday = true;
      } else {
        notShownToday = false;
      }

      if (notShownToday) {
        ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtils.getCurrentDate());
        ConfigMng.getInstance().commit();
        return true;
      }
    }

    return false;
  }

  public final void initData() {
    PurchaseManager it = this.presenter;
    if (it != null) {
      // Pay source falls back to 1 when the extra is missing; the source list may be null if no
      // list extra was passed.
      it.init(this.getIntent().getIntExtra(PayVipActivity.this.paySourceKey, 1), this.getIntent().getIntegerArrayListExtra(PayVipActivity.this.paySourcesKey), PayVipActivity.this.tag, this);
    }

    this.getPresenter().loadPayItems();
    this.getPresenter().loadUserWealth();
    ((TextView) this.getCachedView(R.id.tvPay)).postDelayed(new Runnable() {
      // Runs one second after setup and checks in-app items before restoring purchases; it needs
      // the manager built by initViews.
      @Override
      public final void run() {
        PurchaseManager presenter = PayVipActivity.this.presenter;
        if (presenter != null) {
          presenter.checkInappInApp();
        }

        PurchaseManager controller = PayVipActivity.this.presenter;
        if (controller != null) {
          controller.restorePurchases();
        }

      }
    }, 1000L);
  }

  /**
   * Must run before initData, because initData uses the manager and tvPay set up here.
   */
  public final void initViews() {
    this.setupToolbar((Toolbar) this.getCachedView(R.id.toolbar), true);
    this.presenter = new PurchaseManager();
    PurchaseManager controller = this.presenter;
    if (controller != null) {
      controller.setDataListener(this.presenterListener);
    }
    RecyclerView mRvCommonList = (RecyclerView) this.getCachedView(R.id.mRvCommonList);
    mRvCommonList.setLayoutManager(new LinearLayoutManager(this));
    controller = this.presenter;
    if (controller != null) {
      // Resets the manager's items before the adapter is built on that same list; a null list
      // throws NullPointerException.
      controller.resetPayItems();
    }

    controller = this.presenter;
    ArrayList<PayItemInfo> items = controller != null ? controller.getPayItems() : null;
    if (items == null) {
      Intrinsics.throwNpe();
    }
    this.adapter = new PayItemAdapter(this, items);
    PayItemAdapter payItemAdapter = this.adapter;
    if (payItemAdapter != null) {
      payItemAdapter.setCallback(this.adapterListener);
    }
    payItemAdapter = this.adapter;
    if (payItemAdapter != null) {
      boolean rtl;
      // Discount display is reversed for the "ar" and "arb" language codes.
      if (Intrinsics.areEqual(LanguageUtil.getCurrentLanguage(), "ar") || Intrinsics.areEqual(LanguageUtil.getCurrentLanguage(), "arb")) {
        rtl = true;
      } else {
        rtl = false;
      }
      payItemAdapter.setDiscountReversed(rtl);
    }
    RecyclerView recyclerView = (RecyclerView) this.getCachedView(R.id.mRvCommonList);
    // Puts a 16dp gap above every row but the first.
    recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(16.0F)));
    RecyclerView listView = (RecyclerView) this.getCachedView(R.id.mRvCommonList);
    listView.setAdapter(this.adapter);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_vip_btn);
    ((TextView) this.getCachedView(R.id.tvPay)).startAnimation(animation);
  }

  /**
   * Starts a purchase for the given item; a null item is passed on unchanged, for example from
   * payGo when nothing is selected.
   */
  public final void selectPayItem(PayItemInfo info) {
    PurchaseManager it = this.presenter;
    if (it != null) {
      it.startPurchase(info);
    }

  }

  @Override
  public boolean isImmersiveEnabled() {
    return false;
  }

  @Override
  public void showPayItems(List<? extends PayItemInfo> payItemInfos) {
    ConfigService configService = ConfigService.getInstance();
    // A value of 1 makes the monthly item (monthType 1) the default; any other value picks the
    // yearly one (monthType 12). Items with a positive promotionBeginTime are skipped.
    int defaultPay = configService.getToolsModule().getFunctionSwitchValue("default_pay_month");
    PurchaseManager it = this.presenter;
    if (it != null) {
      it.setPayItems((List<PayItemInfo>) payItemInfos);
    }

    // Ends on the default item, or on the last item when none matches.
    int selectedIndex = -1;
    // With an empty list the loop never runs and the index stays -1.
    Iterator<? extends PayItemInfo> itemIterator = payItemInfos.iterator();

    while (itemIterator.hasNext()) {
      PayItemInfo info = itemIterator.next();
      ++selectedIndex;
      if (defaultPay == 1) {
        if (info.monthType == 1 && info.promotionBeginTime <= 0) {
          it = this.presenter;
          if (it != null) {
            it.setSelectedItem(info);
          }
          break;
        }
      } else if (info.monthType == 12 && info.promotionBeginTime <= 0) {
        it = this.presenter;
        if (it != null) {
          it.setSelectedItem(info);
        }
        break;
      }
    }
    // Index example: for items of month types 1, 12 and 3 with no promotions and defaultPay 0, the
    // loop breaks on the second item, so index 1 goes to both manager and adapter.
    it = this.presenter;
    if (it != null) {
      it.setSelectedPosition(selectedIndex);
    }

    PayItemAdapter payItemAdapter = this.adapter;
    if (payItemAdapter != null) {
      payItemAdapter.setSelectedPosition(selectedIndex);
    }

    RecyclerView.Adapter recyclerAdapter = this.adapter;
    if (recyclerAdapter != null) {
      recyclerAdapter.notifyDataSetChanged();
    }

    // Reuses the manager from the step above; a null manager or item list throws
    // NullPointerException.
    ArrayList<PayItemInfo> items = it != null ? it.getPayItems() : null;
    if (items == null) {
      Intrinsics.throwNpe();
    }
    // Two extra slots hold the fixed subscription ids after the item ids. With three items, slots
    // 0 to 2 get itemId values, slot 3 gets "ve.1week" and slot 4 gets "ve.halfyear".
    String[] skus = new String[items.size() + 2];
    int index = 0;
    Iterator<? extends PayItemInfo> skuIterator = payItemInfos.iterator();

    while (skuIterator.hasNext()) {
      PayItemInfo info = skuIterator.next();
      skus[index++] = info.itemId;
    }

    PurchaseManager controller = this.presenter;
    if (controller == null) {
      Intrinsics.throwNpe();
    }

    ArrayList<PayItemInfo> currentItems = controller.getPayItems();
    if (currentItems == null) {
      Intrinsics.throwNpe();
    }

    skus[currentItems.size()] = "ve.1week";
    controller = this.presenter;
    if (controller == null) {
      Intrinsics.throwNpe();
    }

    currentItems = controller.getPayItems();
    if (currentItems == null) {
      Intrinsics.throwNpe();
    }

    skus[currentItems.size() + 1] = "ve.halfyear";

    controller = this.presenter;
    if (controller != null) {
      // Throws IllegalArgumentException if any slot is still null; the returned value is not used.
      ArraysKt.requireNoNulls(skus);
      controller.setSubSkus(skus);
    }

    it = this.presenter;
    if (it != null) {
      it.consumeSubs();
    }
  }

  @Override
  public void onPayResult(final int priceStatus, final int vipStatus) {
    PurchaseManager it = this.presenter;
    if (it != null) {
      it.onVerifyResult(priceStatus, vipStatus);
    }

  }

  @Override
  public void onWealthLoaded() {

  }

  @Override
  public void onBackPressed() {
    PurchaseManager presenter = this.presenter;

    // With no manager or no selected item the screen closes at once, with no popup.
    if (presenter!=null&&presenter.getSelectedItem() != null) {
      if (this.shouldShowRetentionPopup()) {
        AgentEvent.report("subscription");
        AgentEvent.report("stay_subscription");
        PurchaseManager controller = this.presenter;
        if (controller != null) {
          // Tags any purchase made from the retention dialog with result source 30; payGo sets -1
          // instead.
          controller.setPayResultSource(30);
        }
        PayDialog dialog = PayDialog.Companion.show(this, this.presenter!=null?presenter.getSelectedItem():null);
        dialog.setListener(this.dialogListener);
        dialog.show();
      } else {
        this.finish();
      }
    } else {
      this.finish();
    }

  }

  /**
   * Buying from the dialog goes through the normal purchase path; closing it ends the screen.
   */
  public PayDialog.PayListener dialogListener = new PayDialog.PayListener() {
    @Override
    public void onPay(PayItemInfo info) {
      PayVipActivity.this.selectPayItem(info);
    }

    @Override
    public void onClose() {
      PayVipActivity.this.finish();
    }
  };

  /**
   * Consumes in-app purchases through the manager; does nothing before initViews has created it.
   */
  public final void onConsume(View view) {
    PurchaseManager presenter = this.presenter;
    if (presenter!=null) {
      presenter.consumeInapp();
    }


  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_pay);
    // initViews runs before initData so the manager and adapter exist when data loading starts.
    this.initViews();
    this.initData();
  }

  /**
   * Opens the privacy policy URL from the presenter's loaded config in the in-app browser.
   */
  public final void onPolice(View view) {
    BrowseWebActivity.startWithUrlAndTitle(this, this.getPresenter().getConfigEntities().privacyPolicy,
            this.getString(R.string.index_txt_privacy), false);
  }

  /**
   * Opens the terms-of-service URL from the presenter's loaded config in the in-app browser.
   */
  public final void onTerm(View view) {
    BrowseWebActivity.startWithUrlAndTitle(this, this.getPresenter().getConfigEntities().termsService,
            this.getString(R.string.index_txt_service), false);
  }

  public final void payGo(View view) {
    PurchaseManager presenter = this.presenter;
    if(presenter!=null) {
      // Resets the result source to -1, so a direct tap is not counted as coming from the
      // retention dialog.
      presenter.setPayResultSource(-1);
    }

    presenter = this.presenter;
    this.selectPayItem(presenter!=null?presenter.getSelectedItem():null);
  }

  /**
   * Adds a fixed top gap to every list item except adapter position 0.
   */
  public static final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;
    public int lastPosition = -1;

    public SpaceItemDecoration(int space) {
      super();
      this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      this.lastPosition = parent.getChildAdapterPosition(view);
      // Position 0 and RecyclerView.NO_POSITION (-1) get no gap; lastPosition keeps the most
      // recent position measured.
      if (lastPosition > 0) {
        outRect.top = this.space;
      }

    }
  }

}
