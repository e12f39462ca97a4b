/*
 * Shows the background guide dialog at most once: when run, and only if the fragment still has an
 * activity, the guide is not skipped and the stored flag is unset, it sets and saves the flag and
 * then shows a dialog whose single button just dismisses it.
 */
package com.pelvovik.fragment.background;

import android.content.DialogInterface;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;

import lib.base.common.dialog.DialogUtil;

/**
 * Background guide display Runnable
 */
public class GuideRunnable implements Runnable {
    private final SubBackgroundFragment fragment;

    public GuideRunnable(SubBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        BaseActivity safeActivity = SubBackgroundFragment.safeActivityFor(fragment);
        if (safeActivity == null) {
            return;
        }
        if (!EditActivity.skipGuide && !ConfigMng.getInstance().getBoolean("KEY_IS_BACKGROUND_GUIDE", false)) {
            // The flag is saved before the dialog appears, so the guide will not show again even
            // if this dialog is never confirmed.
            ConfigMng.getInstance().putBoolean("KEY_IS_BACKGROUND_GUIDE", true);
            ConfigMng.getInstance().save();
            DialogUtil.createGuideDialog(SubBackgroundFragment.safeActivityFor(fragment), R.string.index_txt_guide7,
                    R.string.index_btn_gotit, GuideRunnable::dismissDialog).
                    show();
        }
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
