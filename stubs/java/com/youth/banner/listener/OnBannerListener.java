// Stand-in for Banner 1.x (com.youth.banner), which Maven Central does not serve: a tap on an item.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
