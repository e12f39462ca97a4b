/*
 * No-op implementation of every callback, so a subclass can override only the events it cares
 * about and ignore the rest.
 */
package com.cylerix.core.module.tools.listener;

public class ToolsJNISimpleListener implements ToolsJNIListener {

  @Override
  public void onStart() {

  }

  @Override
  public void onCancel() {

  }

  @Override
  public void onResult(String resultJson, boolean isResolve, String firstNum, String resourcePath,
                       String destinationPath, boolean isSynchron) {

  }

  @Override
  public void onError() {

  }
}
