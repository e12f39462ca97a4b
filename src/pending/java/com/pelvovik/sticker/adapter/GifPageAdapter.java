/*
 * Supplies the pages of a fragment pager for GIF stickers, building one StickerGifItemFragment per
 * position from the matching entry in the sorted data list. The page size and edit callback are
 * handed to each fragment so they can report edits back to the caller.
 */
package com.pelvovik.sticker.adapter;

import androidx.fragment.app.FragmentManager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.model.ISortApi;
import com.pelvovik.sticker.StickerGifItemFragment;

import app.editor.callback.EditCallback;

import java.util.ArrayList;

public class GifPageAdapter extends EditBaseDataPageAdapter {
    public GifPageAdapter(FragmentManager fm, ArrayList<ISortApi> data, int count, EditCallback callback) {
        super(fm, data, count,callback);

    }

    @Override
    public BaseFragment createSimpleFragment(ArrayList<ISortApi> list, String from, String title, int pageSize, EditCallback callback, int position) {
            // The list must hold an entry at this position, since get is called without a bounds
            // check.
            BaseFragment fragment=StickerGifItemFragment.newInstance(list.get(position), position, pageSize);
            ((StickerGifItemFragment)fragment).setCallback(callback);
        return fragment;
    }
}
