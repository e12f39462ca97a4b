/*
 * Gives a ViewPager one TransitionItemFragment per ISortApi entry, with the first page narrowed to
 * the width of one tile. Each fragment gets its page position as its index, which it uses to add
 * the "none" entry on page 0 and to pick its colours. dispatchItemUpdate offers a seek-bar toggle
 * to each page in turn until the one whose id matches type accepts it.
 */
package com.cylerix.function.transition.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.transition.TransitionItemFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.editor.log.DisplayUtil;

/**
 * 转场 vpAdapter
 */
public class TransitionPageAdapter extends EditBaseDataPageAdapter {

    /**
     * 数据适配器
     *
     * @param fm               fm
     * @param fragmentList     fragmentList
     * @param pageDataPath     pageDataPath
     * @param mediaPath        mediaPath
     * @param currentTransitionType currentTransitionType
     * @param pageListener     pageListener
     */
    public TransitionPageAdapter(FragmentManager fm, ArrayList<ISortApi> fragmentList, String pageDataPath, String mediaPath, int currentTransitionType, TimelineCallback pageListener) {
        super(fm, fragmentList, pageDataPath, mediaPath, currentTransitionType, pageListener);
    }

    @Override
    public BaseFragment createFragment(ArrayList<ISortApi> fragments, String dataUrl, String dataType, int orientation, TimelineCallback listener, int postion) {
        // dataType is stored under the "type" argument. The page position becomes currentIndex and
        // picks the adapter's colour.
        TransitionItemFragment fragment = TransitionItemFragment.newInstance(dataType, dataUrl, fragments.get(postion), postion, orientation);
        fragment.setPageListener(listener);
        return fragment;
    }

    @Override
    public float getPageWidth(int position) {
        if (position == 0) {
            // Example: on a 1080 px screen, 216 / 1080 gives 0.2, the width of one tile.
            return TransitionAdapter.getColumnWidth() * 1.0f / DisplayUtil.getScreenWidth();
        }
        return super.getPageWidth(position);
    }

    public void dispatchItemUpdate(String type, boolean showSeekBar) {
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = fragments.get(i);
            if (fragment instanceof PlayerCallback) {
                // setTrackEnabled returns true only on the page whose sortApi id equals type, so
                // later pages are not visited.
                if (((PlayerCallback) fragment).setTrackEnabled(type, showSeekBar)) {
                    return;
                }
            }
        }
    }
}
