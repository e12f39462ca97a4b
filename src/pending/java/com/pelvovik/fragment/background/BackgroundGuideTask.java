/*
 * Shows the background guide dialog once: when the fragment has an activity, no other guide is
 * showing and the stored flag is unset, it sets and commits the flag, then shows a dialog whose
 * button dismisses it.
 */
package com.pelvovik.fragment.background;

import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;

import internal.common.ui.dialog.DialogUtil;

public class BackgroundGuideTask implements Runnable {

    private final BackgroundFragment fragment;

    public BackgroundGuideTask(BackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getHostActivity() == null) {
            return;
        }
        if (!EditActivity.isGuideShowing && !ConfigMng.getInstance().getBoolean("KEY_IS_BACKGROUND_GUIDE", false)) {
            // The flag is stored before showing, so the dialog appears only once.
            ConfigMng.getInstance().putBoolean("KEY_IS_BACKGROUND_GUIDE", true);
            ConfigMng.getInstance().commit();
            DialogUtil.createGuideDialog(fragment.getHostActivity(), R.string.index_txt_guide7,
                    R.string.index_btn_gotit, (dialog, which) -> dialog.dismiss()).show();
        }
    }
}
