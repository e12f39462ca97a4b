/*
 * Builds the fragment for each page of sticker categories, choosing the fragment type from the
 * page's id and handing each one the shared timeline callback.
 */
package com.cylerix.function.sticker.adapter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.function.sticker.StickerCustomItemFragment;
import com.cylerix.function.sticker.StickerGifItemFragment;
import com.cylerix.function.sticker.StickerHistoryItemFragment;
import com.cylerix.function.sticker.StickerItemFragment;
import com.cylerix.model.ISortApi;

import java.util.ArrayList;

import app.player.callback.TimelineCallback;

public class StickerPageAdapter extends EditBaseDataPageAdapter {


    public StickerPageAdapter(FragmentManager fm, ArrayList<ISortApi> dataList, int orientation, TimelineCallback callback) {
        super(fm, dataList, orientation, callback);
    }

    @Override
    public BaseFragment createFragment(ArrayList<ISortApi> datas, String id, String name, int orientation, TimelineCallback listener, int position) {
        // Only the entry at position decides the fragment: id "10000" gives a GIF page, "10001" a
        // custom page and "10002" a history page. The custom and history pages are created without
        // the entry itself.
        ISortApi sortApi = datas.get(position);
        if (!TextUtils.isEmpty(sortApi.getId())) {
            if (sortApi.getId().equals("10000")) {
                StickerGifItemFragment f = StickerGifItemFragment.newInstance(sortApi, position, orientation);
                f.setCallback(listener);
                return f;
            }

            if (sortApi.getId().equals("10001")) {
                StickerCustomItemFragment f = StickerCustomItemFragment.newInstance(position, orientation);
                f.setListener(listener);
                return f;
            }

            if (sortApi.getId().equals("10002")) {
                StickerHistoryItemFragment f = StickerHistoryItemFragment.newInstance(position, orientation);
                f.setCallback(listener);
                return f;
            }
        }
        // A null or empty id, or any other id, falls through to the standard sticker page built
        // from the entry.
        StickerItemFragment f = StickerItemFragment.newInstance(sortApi, position, orientation);
        f.setCallback(listener);
        return f;
    }
}
