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
import lib.base.util.DateUtil;
import lib.base.util.DensityUtil;
import lib.mvp.pay.vip.presenter.PayVipPresenter;
import lib.mvp.pay.vip.presenter.impl.PayVipPresenterImpl;
import lib.pay.vip.billing.PayVipController;
import lib.pay.vip.billing.listener.PayVipListener;
import lib.pay.vip.dialog.PayDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class PayVipActivity extends BaseActivity<PayVipPresenter>
        implements PayVipPresenter.View {
  public static final String paySourceKey = "key_pay_source";
  public static final String paySourcesKey = "key_pay_sources";
  public static final String tag = "PayVipActivity";
  public HashMap viewCache = null;

  public PayItemAdapter adapter = null;
  public PayVipController presenter = null;
  public final PayItemAdapter.OnItemClickListener adapterListener = new PayItemAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(int position, PayItemInfo info) {
      PayVipController presenter = PayVipActivity.this.presenter;
      if (presenter != null) {
        presenter.setSelectedItem(info);
      }
    }
  };

  public final PayVipListener presenterListener = new PayVipListener() {
    @Override
    public void onStart() {

    }

    @Override
    public void onResult(boolean isSuccess, String orderId, boolean reportPrice) {
      if (isSuccess) {
        PayVipActivity.this.onPaySuccess(isSuccess, orderId, reportPrice);
        return;
      }
      // A failed result always passes false to onPayFailed, whatever the listener received.
      PayVipActivity.this.onPayFailed(false);
    }

    @Override
    public void onPayRequest(String orderId, String pid, String payType, int position) {
      PayVipPresenter presenter = PayVipActivity.this.getPresenter();
      // A null order id throws here, so the payment is never reported without one.
      if (orderId == null) {
        Intrinsics.throwNpe();
      }
      presenter.reportPay(orderId, pid, payType, position);
    }

    @Override
    public void onFinish() {
      PayVipActivity.this.finish();
    }

    @Override
    public void onDataChanged() {
      RecyclerView.Adapter adapter = PayVipActivity.this.adapter;
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  };


  /**
   * Views are cached by resource id. A null lookup is cached too, but a null read from the map
   * makes the next call search again.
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
  public PayVipPresenter createPresenter() {
    return new PayVipPresenterImpl(this);
  }

  @Override
  public int getNavigationIcon() {
    return R.drawable.svg_close_1;
  }

  // The retention popup shows at most once a day; in mode 2 only with the configured chance.
  public final boolean shouldShowRetentionPopup() {
    String lastDay = ConfigMng.getInstance().getString("key_subscription_retention_pop_up_time", "");
    PayVipController presenter = this.presenter;
    if (presenter != null && presenter.getMode() == 2) {
      ConfigService configService = ConfigService.getInstance();
      int p = configService.getConfig().getInt("subscription_retention");
      Random random = new Random();
      // nextInt(101) yields 0 to 100 inclusive, so a chance of 30 passes 31 times in 101. A chance
      // of 0 still passes 1 time in 101, and 100 or more always passes.
      if (random.nextInt(101) <= p) {
        boolean notShownToday;
        if (!Intrinsics.areEqual(lastDay, DateUtil.getToday())) {
          notShownToday = true;
        } else {
          notShownToday = false;
        }
        if (notShownToday) {
          // Today's date is stored before returning true, so a second back press on the same day
          // finishes instead of showing the popup again.
          ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtil.getToday());
          ConfigMng.getInstance().commit();
          return true;
        }
      }
    } else {
      boolean notShownToday;
      if (!Intrinsics.areEqual(lastDay, DateUtil.getToday())) {
        notShownToday = true;
      } else {
        notShownToday = false;
      }

      if (notShownToday) {
        ConfigMng.getInstance().putString("key_subscription_retention_pop_up_time", DateUtil.getToday());
        ConfigMng.getInstance().commit();
        return true;
      }
    }

    return false;
  }

  /**
   * The pay source defaults to 1 when the intent carries none.
   */
  public final void initData() {
    PayVipController it = this.presenter;
    if (it != null) {
      it.init(this.getIntent().getIntExtra(PayVipActivity.this.paySourceKey, 1), this.getIntent().getIntegerArrayListExtra(PayVipActivity.this.paySourcesKey), PayVipActivity.this.tag, this);
    }

    this.getPresenter().refreshConfig();
    this.getPresenter().refreshUserInfo();
    ((TextView) this.getCachedView(R.id.tvPay)).postDelayed(new Runnable() {
      @Override
      public final void run() {
        PayVipController presenter = PayVipActivity.this.presenter;
        if (presenter != null) {
          presenter.loadPrices();
        }

        PayVipController controller = PayVipActivity.this.presenter;
        if (controller != null) {
          controller.loadSkus();
        }

      }
    }, 1000L);
  }

  public final void initViews() {
    this.initToolbar((Toolbar) this.getCachedView(R.id.toolbar), true);
    // The controller is created here, and its listener is set before prepareItems so later
    // callbacks reach this screen.
    this.presenter = new PayVipController();
    PayVipController controller = this.presenter;
    if (controller != null) {
      controller.setListener(this.presenterListener);
    }
    RecyclerView mRvCommonList = (RecyclerView) this.getCachedView(R.id.mRvCommonList);
    mRvCommonList.setLayoutManager(new LinearLayoutManager(this));
    controller = this.presenter;
    if (controller != null) {
      controller.prepareItems();
    }

    controller = this.presenter;
    ArrayList<PayItemInfo> items = controller != null ? controller.getItems() : null;
    if (items == null) {
      Intrinsics.throwNpe();
    }
    // The adapter gets the controller's items list, and later notifyDataSetChanged calls redraw
    // from it.
    this.adapter = new PayItemAdapter(this, items);
    PayItemAdapter payItemAdapter = this.adapter;
    if (payItemAdapter != null) {
      payItemAdapter.setOnItemClickListener(this.adapterListener);
    }
    payItemAdapter = this.adapter;
    if (payItemAdapter != null) {
      boolean rtl;
      // Right-to-left layout is turned on only for the "ar" and "arb" language codes.
      if (Intrinsics.areEqual(LanguageUtil.getLanguage(), "ar") || Intrinsics.areEqual(LanguageUtil.getLanguage(), "arb")) {
        rtl = true;
      } else {
        rtl = false;
      }
      payItemAdapter.setRtl(rtl);
    }
    RecyclerView recyclerView = (RecyclerView) this.getCachedView(R.id.mRvCommonList);
    // Items are spaced 16 dp apart.
    recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(16.0F)));
    RecyclerView listView = (RecyclerView) this.getCachedView(R.id.mRvCommonList);
    listView.setAdapter(this.adapter);
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_vip_btn);
    ((TextView) this.getCachedView(R.id.tvPay)).startAnimation(animation);
  }

  public final void selectPayItem(PayItemInfo info) {
    PayVipController it = this.presenter;
    if (it != null) {
      it.selectItem(info);
    }

  }

  @Override
  public boolean isToolbarTranslucent() {
    return false;
  }

  @Override
  public void onPayItemsLoaded(List<? extends PayItemInfo> payItemInfos) {
    ConfigService configService = ConfigService.getInstance();
    int defaultPay = configService.getConfig().getInt("default_pay_month");
    PayVipController it = this.presenter;
    if (it != null) {
      it.setItems(payItemInfos);
    }

    // Ends on the default item, or on the last item when none matches.
    int selectedIndex = -1;
    Iterator<? extends PayItemInfo> itemIterator = payItemInfos.iterator();

    while (itemIterator.hasNext()) {
      PayItemInfo info = itemIterator.next();
      // The index is bumped before the match test, so on a break it equals the matched item's
      // position. With no match it ends at size-1, and an empty list leaves -1.
      ++selectedIndex;
      // A default_pay_month of 1 picks the monthly item; any other value picks the yearly one.
      // Items with a promotion start time above zero are never picked as default.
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
    it = this.presenter;
    if (it != null) {
      it.setDefaultIndex(selectedIndex);
    }

    PayItemAdapter payItemAdapter = this.adapter;
    if (payItemAdapter != null) {
      payItemAdapter.setSelected(selectedIndex);
    }

    RecyclerView.Adapter recyclerAdapter = this.adapter;
    if (recyclerAdapter != null) {
      recyclerAdapter.notifyDataSetChanged();
    }

    // Here it still holds the controller read just above, so a null controller throws before the
    // SKU array is built.
    ArrayList<PayItemInfo> items = it != null ? it.getItems() : null;
    if (items == null) {
      Intrinsics.throwNpe();
    }
    String[] skus = new String[items.size() + 2];
    int index = 0;
    Iterator<? extends PayItemInfo> skuIterator = payItemInfos.iterator();

    while (skuIterator.hasNext()) {
      PayItemInfo info = skuIterator.next();
      skus[index++] = info.itemId;
    }

    PayVipController controller = this.presenter;
    if (controller == null) {
      Intrinsics.throwNpe();
    }

    ArrayList<PayItemInfo> currentItems = controller.getItems();
    if (currentItems == null) {
      Intrinsics.throwNpe();
    }

    // The array has two more slots than the loaded list: the loaded ids fill slots 0 to size-1,
    // then "ve.1week" and "ve.halfyear" take the last two. With 3 loaded items it holds 5 ids, in
    // slots 3 and 4 for the fixed ones. This relies on setItems having just given the controller a
    // list the same size as payItemInfos.
    skus[currentItems.size()] = "ve.1week";
    controller = this.presenter;
    if (controller == null) {
      Intrinsics.throwNpe();
    }

    currentItems = controller.getItems();
    if (currentItems == null) {
      Intrinsics.throwNpe();
    }

    skus[currentItems.size() + 1] = "ve.halfyear";

    controller = this.presenter;
    if (controller != null) {
      ArraysKt.requireNoNulls(skus);
      controller.setSkus(skus);
    }

    it = this.presenter;
    if (it != null) {
      it.notifyDataChanged();
    }
  }

  @Override
  public void onPayStateChanged(final int priceStatus, final int vipStatus) {
    PayVipController it = this.presenter;
    if (it != null) {
      it.onPayStateChanged(priceStatus, vipStatus);
    }

  }

  @Override
  public void onBackPressed() {
    PayVipController presenter = this.presenter;

    // The retention popup needs a selected item to offer; without one, back just closes the
    // screen.
    if (presenter!=null&&presenter.getSelectedItem() != null) {
      if (this.shouldShowRetentionPopup()) {
        AgentEvent.report("subscription");
        AgentEvent.report("stay_subscription");
        PayVipController controller = this.presenter;
        if (controller != null) {
          // Purchases started from the retention dialog carry position 30, while payGo sets -1.
          controller.setPosition(30);
        }
        PayDialog dialog = PayDialog.Companion.create(this, this.presenter!=null?presenter.getSelectedItem():null);
        dialog.setListener(this.dialogListener);
        dialog.show();
      } else {
        this.finish();
      }
    } else {
      this.finish();
    }

  }

  public PayDialog.Listener dialogListener = new PayDialog.Listener() {
    @Override
    public void onSelect(PayItemInfo info) {
      PayVipActivity.this.selectPayItem(info);
    }

    @Override
    public void onClose() {
      // Closing the retention dialog also closes this screen.
      PayVipActivity.this.finish();
    }
  };

  public final void onConsume(View view) {
    PayVipController presenter = this.presenter;
    if (presenter!=null) {
      presenter.consume();
    }


  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_pay);
    // initViews must run first because it creates the controller that initData and the delayed
    // loads read.
    this.initViews();
    this.initData();
  }

  public final void onPolice(View view) {
    BrowseWebActivity.start(this, this.getPresenter().getConfig().privacyPolicy,
            this.getString(com.pelvovik.R.string.index_txt_privacy), false);
  }

  public final void onTerm(View view) {
    BrowseWebActivity.start(this, this.getPresenter().getConfig().termsService,
            this.getString(com.pelvovik.R.string.index_txt_service), false);
  }

  public final void payGo(View view) {
    PayVipController presenter = this.presenter;
    if(presenter!=null) {
      // A purchase from the pay button carries position -1, unlike the retention dialog's 30.
      presenter.setPosition(-1);
    }

    presenter = this.presenter;
    this.selectPayItem(presenter!=null?presenter.getSelectedItem():null);
  }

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
      // Only items after the first get the top gap, so position 0 and an unattached view (-1) sit
      // flush.
      if (lastPosition > 0) {
        outRect.top = this.space;
      }

    }
  }

}
