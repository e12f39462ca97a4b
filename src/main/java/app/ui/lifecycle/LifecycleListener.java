/*
 * Contract for a lifecycle participant that can hold nested listeners as delegates.
 * LifecycleDelegate implements it and passes attach, onCreate2, pause, resume, save and destroy on
 * to its delegates.
 */
package app.ui.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.cylerix.core.api.core.module.recycler.IApiRecycler;

public interface LifecycleListener {

  void releaseResources();

  void attach(Activity activity, Bundle savedInstanceState);

  void onCreate2(Bundle savedInstanceState);

  void addDelegate(LifecycleListener delegate);

  void removeDelegate(LifecycleListener delegate);

  void setVisibleToUser(boolean visibleToUser);

  void onSaveInstanceState(Bundle outState);

  void onPause();

  void onResume();

  void onDestroy();

  IApiRecycler getApiRecycler();
}
