/*
 * Callback contract for a tools operation that reports its start, a cancellation, a result with
 * its JSON and paths, or an error.
 */
package com.cylerix.core.module.tools.listener;

import com.cylerix.core.listener.BussJNIListener;

public interface ToolsJNIListener extends BussJNIListener {

  void onStart();

  void onCancel();

  void onResult(String resultJson, boolean isResolve, String firstNum, String resourcePath,
                String destinationPath, boolean isSynchron);

  void onError();
}
