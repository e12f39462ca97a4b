/*
 * Pager adapter whose pages are all built up front, one per ISortApi entry, by the createFragment
 * or createFragmentWithType hooks that subclasses override. Callers address a page by index, and
 * the adapter forwards playback and timeline calls to that page only if it implements
 * PlayerCallback. Other pages, null pages and out-of-range indexes are silently skipped.
 * switchPage pauses the old page and resumes the new one, then nudges the pages on either side of
 * the new one. ViewPager always gets these prebuilt instances back, and the adapter records the
 * page it last reported as primary.
 */
package com.cylerix.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.function.sticker.StickerGifItemFragment;
import com.cylerix.function.sticker.StickerHistoryItemFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.editor.log.UiLogger;

public class EditBaseDataPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Filled once by the constructor and never rebuilt, so the page count is fixed by the size of
     * the ISortApi list.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    public Fragment primaryFragment;

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    /**
     * 获取某个Fragment
     */
    public BaseFragment getFragment(int position) {
        // Returns null for an index past the end. A null also comes back when the hook produced no
        // fragment for that slot.
        if (fragments == null || position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    /**
     * Returns null when the index is out of range or the page does not implement PlayerCallback.
     */
    public Object getFragmentValue(int position, int value, boolean refresh) {
        Object cls = null;
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof PlayerCallback) {
                cls = ((PlayerCallback) fragment).getValue(value, refresh);
            }
        }
        return cls;
    }

    /**
     * Returns -1 for the same cases in which getFragmentValue returns null.
     */
    public int getFragmentIndex(int position, int value) {
        int index = -1;
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof PlayerCallback) {
                index = ((PlayerCallback) fragment).getTrackIndex(value);
            }
        }
        return index;
    }

    public void selectFragmentItem(int position, int value) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof PlayerCallback) {
                // StickerGifItemFragment pages are cast to their own class, so they take its
                // onProgress method rather than the call through the PlayerCallback interface.
                if (fragment instanceof StickerGifItemFragment) {
                    ((StickerGifItemFragment) fragment).onProgress(value);
                } else {
                    ((PlayerCallback) fragment).onProgress(value);
                }

            }
        }
    }

    /**
     * The hook runs inside the constructor, before any subclass field initializers have run, so an
     * override can rely only on its arguments. The base hook returns null, which leaves null
     * entries that getCount still counts.
     */
    public EditBaseDataPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortApics, String type, String filePath, int position, TimelineCallback callback) {
        super(fm);
        for (int i = 0; i < sortApics.size(); i++) {
            BaseFragment fragment = createFragment(sortApics, type, filePath, position, callback, i);
            fragments.add(fragment);
        }
    }

    // Subclasses build the page fragment for each entry
    public BaseFragment createFragment(ArrayList<ISortApi> sortApics, String type, String filePath, int position, TimelineCallback callback, int index) {
        return null;
    }

    public EditBaseDataPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortApics, int position, TimelineCallback callback) {
        super(fm);
        for (int i = 0; i < sortApics.size(); i++) {
            BaseFragment fragment = createFragment(sortApics, null, null, position, callback, i);
            fragments.add(fragment);
        }
    }

    /**
     * Same as the other constructors, but each page is built by createFragmentWithType, which also
     * receives the subtype.
     */
    public EditBaseDataPageAdapter(FragmentManager fm, ArrayList<ISortApi> sortApics, int subtype, int position, TimelineCallback callback) {
        super(fm);
        for (int i = 0; i < sortApics.size(); i++) {
            BaseFragment fragment = createFragmentWithType(sortApics, null, null, subtype, position, callback, i);
            fragments.add(fragment);
        }
    }

    public BaseFragment createFragmentWithType(ArrayList<ISortApi> sortApics, String type, String filePath, int subtype, int position, TimelineCallback callback, int index) {
        return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Hands back the prebuilt instance rather than creating a new one, so a page keeps its state
     * when ViewPager asks for it again.
     */
    @Override
    public Fragment getItem(int position) {
        UiLogger.logLink("Fragment getItem " + position);
        if (position >= fragments.size()) {
            return null;
        }
        return fragments.get(position);
    }

    /**
     * Calls loadData on every StickerGifItemFragment page.
     */
    public void stopStickerGifs() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = getFragment(i);
            if (fragment instanceof StickerGifItemFragment) {
                ((StickerGifItemFragment) fragment).loadData();
            }
        }
    }

    /**
     * Calls loadData on every StickerHistoryItemFragment page.
     */
    public void stopStickerHistory() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = getFragment(i);
            if (fragment instanceof StickerHistoryItemFragment) {
                ((StickerHistoryItemFragment) fragment).loadData();
            }
        }
    }

    public void setFragmentPosition(int position, int progress, boolean immediately) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof PlayerCallback) {
                ((PlayerCallback) fragment).setFlag(progress, immediately);
            }
        }
    }

    /**
     * Selecting a page means setFlag(0, false) on that page.
     */
    public void selectFragment(int position) {
        setFragmentPosition(position, 0, false);
    }

    public void refreshFragment(int position) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof PlayerCallback) {
                ((PlayerCallback) fragment).onCompleted();
            }
        }
    }

    /**
     * Both indexes are clamped into range first. For example, with 3 pages, switchPage(5, -2)
     * becomes from 2 and to 0: page 2 is paused, page 0 is resumed, refreshFragment(-1) is ignored
     * and page 1 is selected. With no pages every check fails and nothing happens.
     */
    public void switchPage(int fromPosition, int toPosition) {
        if (fromPosition < 0) {
            fromPosition = 0;
        } else if (fromPosition >= fragments.size()) {
            fromPosition = fragments.size() - 1;
        }
        if (toPosition < 0) {
            toPosition = 0;
        } else if (toPosition >= fragments.size()) {
            toPosition = fragments.size() - 1;
        }
        if (toPosition >= 0 && toPosition < fragments.size()) {
            Fragment fragment = fragments.get(fromPosition);
            if (fragment != null) {
                // The lifecycle callbacks are invoked directly on the fragment objects, not
                // through the FragmentManager.
                fragment.onPause();
            }
        }
        if (toPosition >= 0 && toPosition < fragments.size()) {
            Fragment fragment = fragments.get(toPosition);
            if (fragment != null) {
                fragment.onResume();
            }
        }
        // The page before the new one gets onCompleted and the page after it is selected. An index
        // that falls outside the list is ignored by the range checks in those methods.
        refreshFragment(toPosition - 1);
        selectFragment(toPosition + 1);
    }

    public void sendFragmentData(int position, int progress, Object data) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof PlayerCallback) {
                ((PlayerCallback) fragment).onDataChanged(progress, data);
            }
        }
    }

    public void setFragmentString(int position, String data, int index) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            // The boolean returned by hasTrack is discarded here.
            if (fragment instanceof PlayerCallback) {
                ((PlayerCallback) fragment).hasTrack(data, index);
            }
        }
    }

    /**
     * The loop does not stop at a match, so the last page whose hasTrack returns true wins. The
     * result is -1 when no page matches.
     */
    public int findFragmentIndex(String data, int index) {
        int resurt = -1;
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = getFragment(i);
            if (fragment instanceof PlayerCallback) {
                if (((PlayerCallback) fragment).hasTrack(data, index)) {
                    resurt = i;
                }
            }
        }
        return resurt;
    }

    public void setFragmentLevel(int position, int level) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof PlayerCallback) {
                ((PlayerCallback) fragment).onStatusChanged(level);
            }
        }
    }

    /**
     * Every PlayerCallback page is bound to the same view and video.
     */
    public void bindFragmentVideo(VirtualVideoView videoView, VirtualVideo video) {
        for (int i = 0; i < fragments.size(); i++) {
            BaseFragment fragment = getFragment(i);
            if (fragment instanceof PlayerCallback) {
                ((PlayerCallback) fragment).bindPlayer(videoView, video);
            }
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager treat every page as changed on each notifyDataSetChanged
        // and re-instantiate them all.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * The override does not call super, so this adapter detaches or removes nothing when ViewPager
     * drops a page.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page ViewPager reports as current is recorded before the superclass handles it, and
        // getPrimaryFragment returns it.
        if (object != null && object instanceof Fragment) {
            primaryFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
