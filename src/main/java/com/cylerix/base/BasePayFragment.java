/*
 * Connects a fragment to PurchaseManager. initPay creates the manager, registers payCallback, can
 * load user wealth, and one second later runs the store checks on the UI executor. payCallback
 * turns manager events into the onPayStart, onPaySuccess and onPayError hooks and into purchaseVip
 * calls on the presenter. onPayResult sends verification results back to the manager.
 */
package com.cylerix.base;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.api.entities.PayItemInfo;

import java.util.List;

import app.pay.contract.PayContract;
import app.ui.lifecycle.LifecycleListener;
import app.payment.PurchaseManager;
import app.payment.listener.PayCallback;
import task.TaskRunner;

public abstract class BasePayFragment<T extends PayContract> extends BaseFragment<PayContract> implements
    PayContract.PayView {

  public PurchaseManager payPresenter;
  public final PayCallback payCallback = new PayCallback() {
    @Override public void onConnected() {
    }

    @Override public void onDisconnected() {
      onPayStart();
    }

    @Override public void onRestore() {
      onPaySuccess();
    }

    @Override public void onError() {
      onPayError();
    }

    @Override public void onPurchaseResult(boolean showDialog, String text, boolean cancelable) {
      if (showDialog) {
        showWaitDlgDefault(true, text);
      } else {
        showWaitDlgDefault(false);
      }
    }

    // The order is dropped when the fragment has no presenter. A null productId is replaced by the
    // app's package name, but only while the fragment still has an activity.
    @Override public void onOrderResult(String productId, String token, String inapp, int payFrom) {
      PayContract presenter = (PayContract) presenterOf(BasePayFragment.this);
      if (presenter == null) {
        return;
      }

      if (productId == null && activityOf(BasePayFragment.this) != null) {
        productId = getContext().getPackageName();
      }

      if (isPayAvailable()) {
        presenter.purchaseVip(productId, token, inapp, payFrom);
      }
    }
  };

  public static LifecycleListener presenterOf(BasePayFragment fragment) {
    return fragment.getSupportPresenter();
  }

  public static BaseActivity activityOf(BasePayFragment fragment) {
    return fragment.getSafeActivity();
  }

  /**
   * 购买结果
   */
  @Override public void onPayResult(int result, int errorCode) {
    // Nothing is forwarded until initPay has created payPresenter, or while isPayAvailable returns
    // false.
    if (payPresenter != null) {
      if (isPayAvailable()) {
        payPresenter.onVerifyResult(result, errorCode);
      }
    }
  }

  public boolean isPayAvailable() {
    return true;
  }

  @Override public void showPayItems(List<? extends PayItemInfo> items) {
  }

  @Override public void onWealthLoaded() {
    if (payCallback != null) {
      payCallback.onRestore();
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Catching every exception also covers payPresenter still being null when initPay never ran.
    try {
      payPresenter.endConnection();
    } catch (Exception ignore) {
    }
  }

  /**
   * Runs after the one-second delay. When isRunning is false it makes no manager calls. It always
   * returns null.
   */
  private Object loadPayData(TaskRunner task) throws Exception {
    if (!isRunning) {
      return null;
    }
    payPresenter.showGraceDialog();
    payPresenter.checkInappInApp();
    payPresenter.checkSubsInApp();
    return null;
  }

  /**
   * The callback is set before wealth loading and before the delayed checks, so their results
   * reach payCallback. Calling this again reuses the existing manager.
   */
  public final void initPay(boolean checkVip) {
    if (payPresenter == null) {
      payPresenter = new PurchaseManager();
    }
    payPresenter.setDataListener(payCallback);
    if (checkVip) {
      getSupportPresenter().loadUserWealth();
    }
    TaskRunner.delay(1000L).continueWith(task -> loadPayData(task), TaskRunner.UI_EXECUTOR);
  }

  public void onPayStart() {
  }

  public void onPaySuccess() {
  }

  public void onPayError() {
  }
}
