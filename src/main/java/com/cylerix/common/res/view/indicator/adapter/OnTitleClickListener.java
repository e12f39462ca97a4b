package com.cylerix.common.res.view.indicator.adapter;

/**
 * Told which tab title was tapped.
 */
public interface OnTitleClickListener {
    void onTitleClick(int position);
}
