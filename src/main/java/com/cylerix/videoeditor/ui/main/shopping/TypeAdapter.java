/*
 * Binds a list of strings to RecyclerView rows through BaseQuickAdapter, writing each string into
 * the row's item_tv text view.
 */
package com.cylerix.videoeditor.ui.main.shopping;

import android.widget.TextView;

import com.cylerix.android.videoeditor.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * 商城页面adapter
 */
public class TypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, String s) {
        TextView tv = helper.itemView.findViewById(R.id.item_tv);
        // A value of "3" is shown as "item 3".
        tv.setText("item " + s);
    }

    protected TypeAdapter() {
        super(0);
    }
}
