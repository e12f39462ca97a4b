/*
 * Builds the pages of a sticker GIF pager, creating one StickerGifItemFragment for each entry of
 * the child list. Each fragment receives its entry, its page position and the sub-index, and gets
 * the timeline callback so it can report back.
 */
package com.cylerix.function.sticker.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.sticker.StickerGifItemFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.player.callback.TimelineCallback;

public class GifPageAdapter extends EditBaseDataPageAdapter {

    public GifPageAdapter(FragmentManager fm, ArrayList<ISortApi> childs, int subIndex, TimelineCallback callback) {
        super(fm, childs, subIndex, callback);
    }

    @Override
    public BaseFragment createFragment(ArrayList<ISortApi> childs, String group, String tag, int subIndex, TimelineCallback callback, int position) {
        // position indexes childs directly, so it must stay below childs.size().
        StickerGifItemFragment fragment = StickerGifItemFragment.newInstance(childs.get(position), position, subIndex);
        fragment.setCallback(callback);
        return fragment;
    }

}
