/*
 * Builds one fragment per sticker tab and chooses the fragment class from the tab's sort id. Ids
 * 10000, 10001 and 10002 get the gif, custom and history fragments; any other id gets the generic
 * StickerItemFragment. Each fragment receives the page position, the data type and the shared
 * EditCallback, and the gif and generic fragments also receive the ISortApi itself.
 */
package com.pelvovik.sticker.adapter;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.adapter.EditBaseDataPageAdapter;
import com.pelvovik.model.ISortApi;
import com.pelvovik.sticker.StickerCustomItemFragment;
import com.pelvovik.sticker.StickerGifItemFragment;
import com.pelvovik.sticker.StickerHistoryItemFragment;
import com.pelvovik.sticker.StickerItemFragment;

import core.editor.callback.EditCallback;

import java.util.ArrayList;

/**
 * <p>
 * 做表情适配的PageAdapter
 * Sticker Page Adapter
 * </p>
 */

public class StickerPageAdapter extends EditBaseDataPageAdapter {
    /**
     * Edit资源数据适配
     */
    public StickerPageAdapter(FragmentManager fragmentManager, ArrayList<ISortApi> mSortApis, int dataType, EditCallback callback) {
        super(fragmentManager, mSortApis, dataType, callback);
    }

    @Override
    public BaseFragment createSimpleFragment(ArrayList<ISortApi> sortapis, String type, String modetype, int dataType, EditCallback callback, int position) {
        ISortApi sortApi = sortapis.get(position);
        // The emptiness check runs first, so a null id falls through to the generic fragment
        // instead of throwing.
        if (!TextUtils.isEmpty(sortApi.getId()) && sortApi.getId().equals("10000")) {// Gif表情 Gif emojis
            StickerGifItemFragment fragment = StickerGifItemFragment.newInstance(sortApi, position, dataType);
            fragment.setCallback(callback);
            return fragment;
        } else if (!TextUtils.isEmpty(sortApi.getId()) && sortApi.getId().equals("10001")) {// 自定义表情 Custom emojis
            StickerCustomItemFragment fragment = StickerCustomItemFragment.createInstance(position, dataType);
            // The custom fragment takes the callback through setListener rather than setCallback.
            fragment.setListener(callback);
            return fragment;
        } else if (!TextUtils.isEmpty(sortApi.getId()) && sortApi.getId().equals("10002")) {// 贴纸历史记录
            StickerHistoryItemFragment fragment = StickerHistoryItemFragment.newInstance(position, dataType);
            fragment.setCallback(callback);
            return fragment;
        } else {
            // Empty, null and unrecognized ids all end up here.
            StickerItemFragment fragment = StickerItemFragment.newInstance(sortApi, position, dataType);
            fragment.setCallback(callback);
            return fragment;
        }
    }
}
