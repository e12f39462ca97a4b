/*
 * Always hides the loading dialog. Only when showResult is set does it show a toast, notify
 * changes, show an interstitial and close the editor.
 */
package com.pelvovik.batch

import com.pelvovik.R

import app.common.kit.page.ActivityHelper
import app.edit.util.DialogUtils

/**
 * 数据加载完成后执行
 */
class LoadDoneRunnable(private val load: LoadRunnable) : Runnable {
    override fun run() {
        DialogUtils.dismissLoading()
        if (load.showResult) {
            load.activity.invokeShowToast(R.string.template_txt_tips4)
            ActivityHelper.notifyChanged(load.activity, 0, 0, true)
            load.activity.invokeShowInterstitial()
            load.activity.exitEditor()
        }
    }
}
