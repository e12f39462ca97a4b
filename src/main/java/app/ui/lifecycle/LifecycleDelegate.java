/*
 * Binds listeners on BaseBuss objects, and a list of child LifecycleListener delegates, to a
 * host's lifecycle calls. Each binding registers its listener at once and keeps a BussEntry.
 * onPause unregisters entries by mode and visibility, onResume re-registers them if a pause
 * removed any, and onDestroy unregisters all of them and clears the list. Each lifecycle call does
 * this object's own work first, then passes on to the delegates in the order they were added.
 */
package app.ui.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cylerix.core.AppCore;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.api.core.module.recycler.IApiRecycler;
import com.cylerix.core.listener.BussJNIListener;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.base.BaseBuss;
import com.cylerix.core.module.base.BaseModuleService;

import app.editor.log.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDelegate implements LifecycleListener {
  public Activity activity;
  public Context appContext;
  /**
   * Set only by setVisibleToUser. setBussPaused and resumeBusses read it at each call, so a mode-0
   * entry follows the current value, not the value at the last pause.
   */
  public boolean resumable = true;

  public List<BussEntry> bussList;
  /**
   * Becomes true when a pause removes at least one listener, and onResume re-registers only while
   * it is true. releaseResources sets it to false; resumeBusses leaves it unchanged.
   */
  public boolean pendingPause = false;
  /**
   * Set on the first attach and never reset, so later attach calls, even after onDestroy, only
   * replace activity.
   */
  public boolean attached;
  public DefaultApiRecycler apiRecycler;

  public Bundle savedState;
  public List<LifecycleListener> delegates;

  @Override
  public void releaseResources() {
    // With false, every entry passes the test in setBussPaused, so all listeners are removed and
    // pendingPause is cleared before the list is emptied. Clearing the list first would leave
    // those listeners registered.
    setBussPaused(false);

    if (bussList != null && !bussList.isEmpty()) {
      synchronized (bussList) {
        bussList.clear();
      }
    }
    if (apiRecycler != null) {
      apiRecycler.recycleAll();
    }

    if (delegates != null && !delegates.isEmpty()) {
      for (LifecycleListener delegate : delegates) {
        delegate.releaseResources();
      }
    }
  }

  @Override
  public void setVisibleToUser(boolean visibleToUser) {
    this.resumable = visibleToUser;
  }

  @Override
  public void addDelegate(LifecycleListener delegate) {
    if (delegates == null) {
      delegates = new ArrayList<>(2);
    }
    delegates.add(delegate);
    // A delegate added after attach is attached at once, with the saved state from the first
    // attach; a delegate added earlier is attached by the loop in attach.
    if (activity != null) {
      delegate.attach(activity, savedState);
    }
  }

  @Override
  public void removeDelegate(LifecycleListener delegate) {
    if (delegates != null) {
      delegates.remove(delegate);
    }
  }

  public <T extends BussJNIListener, CS extends BaseModuleService>
  void bindBuss(BaseBuss<T, CS> baseBuss, T listener) {
    addBuss(baseBuss, listener, 0);
  }

  public <T extends BussJNIListener, CS extends BaseModuleService>
  void bindBussConditional(BaseBuss<T, CS> baseBuss, T listener, boolean continueOnInvisible) {
    // true gives mode 1 and false gives mode 2; bindBuss uses mode 0.
    addBuss(baseBuss, listener, continueOnInvisible ? 1 : 2);
  }

  public final <T extends BussJNIListener, CS extends BaseModuleService>
  void addBuss(BaseBuss<T, CS> baseBuss, T listener, int mode) {
    baseBuss.addListener(listener);
    if (bussList == null) {
      bussList = new ArrayList<>(1);
    }
    synchronized (bussList) {
      bussList.add(new BussEntry(baseBuss, listener, mode));
    }
  }

  /**
   * Get the Context from activity ({@link #attach(Activity, Bundle)}) if exists,
   * otherwise return {@link #getFallbackContext()}.
   */
  public Context getContext() {
    return activity == null ? getFallbackContext() : activity;
  }

  /**
   * Get a context derived from the activity, or the core's context if there is none.
   */
  public Context getFallbackContext() {
    // Cached once non-null; when both lookups give null, the next call tries again.
    if (appContext == null) {
      appContext = AppInfo.getAppContext(activity);
      if (appContext == null) {
        appContext = AppCore.getInstance().getContext();
      }
    }
    return appContext;
  }

  public boolean isCoreReady(boolean ignoreUsable) {
    return CoreService.getInstance().getLoginModule().isLoggedIn();
  }

  /**
   * Re-registers the listeners that were removed when paused.
   */
  public final void resumeBusses() {
    if (bussList == null || bussList.size() == 0) return;
    synchronized (bussList) {
      for (BussEntry entry : bussList) {
        // Re-adds mode 1 always, mode 0 only while resumable is true, and mode 2 never, matching
        // which entries setBussPaused removes during a pause.
        if ((!resumable || entry.mode == 2) && (entry.mode != 1)) continue;
        entry.buss.addListener(entry.listener);
      }
    }
  }

  public void onAttached() {}

  /** Runs from onCreate2, before the delegates' onCreate2; presenters bind their busses here. */
  public void onCreate() {}

  @Override
  public void attach(Activity activity, Bundle savedInstanceState) {
    this.activity = activity;
    getFallbackContext(); // subclasses read appContext directly
    if (attached) return;
    attached = true;

    this.savedState = savedInstanceState;
    if (delegates != null) {
      for (LifecycleListener delegate : delegates) {
        delegate.attach(activity, savedInstanceState);
      }
    }

    onAttached();
  }

  @Override
  public void onCreate2(Bundle savedInstanceState) {
    onCreate();
    if (delegates != null) {
      for (LifecycleListener delegate : delegates) {
        delegate.onCreate2(savedInstanceState);
      }
    }
  }

  @Override
  public void onPause() {
    setBussPaused(true);

    if (delegates != null) {
      for (LifecycleListener delegate : delegates) {
        delegate.onPause();
      }
    }
  }

  @Override
  public void onResume() {
    if (pendingPause) {
      resumeBusses();
    }

    if (delegates != null) {
      for (LifecycleListener delegate : delegates) {
        delegate.onResume();
      }
    }
  }

  @Override
  public void onDestroy() {
    releaseResources();

    if (delegates != null && !delegates.isEmpty()) {
      for (LifecycleListener delegate : delegates) {
        delegate.onDestroy();
      }
      // Cleared after the loop, so each delegate still gets onDestroy; later calls on this object
      // reach no delegate.
      delegates.clear();
    }

    this.activity = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (delegates != null) {
      for (LifecycleListener delegate : delegates) {
        delegate.onSaveInstanceState(outState);
      }
    }
  }

  public final void setBussPaused(boolean paused) {
    if (bussList == null || bussList.size() == 0) return;

    synchronized (bussList) {
      for (BussEntry entry : bussList) {
        // With paused false, every entry is removed. With paused true, mode 1 is always removed,
        // mode 0 only while resumable is true, and mode 2 never. pendingPause takes the value of
        // paused only when an entry is removed, so a pause that removes nothing leaves it
        // unchanged.
        if (!paused || (resumable && (entry.mode != 2)) || entry.mode == 1) {
          entry.buss.removeListener(entry.listener);
          pendingPause = paused;
        }
      }
    }
  }

  @Override
  public IApiRecycler getApiRecycler() {
    // Checked again under a lock on this object, so two first callers create only one recycler.
    // releaseResources calls recycleAll on it but keeps the instance.
    if (apiRecycler == null) {
      synchronized (LifecycleDelegate.this) {
        if (apiRecycler == null) {
          apiRecycler = new DefaultApiRecycler();
        }
      }
    }
    return apiRecycler;
  }

  public static class BussEntry {
    // 0 - paused only while visible to user; 1 - always paused; 2 - never paused
    public int mode = 0;
    public BaseBuss buss;
    public BussJNIListener listener;

    public BussEntry(BaseBuss baseBuss, BussJNIListener listener, int mode) {
      this.buss = baseBuss;
      this.listener = listener;
      this.mode = mode;
    }
  }
}
