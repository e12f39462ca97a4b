// Stand-in for the multi-type RecyclerView adapter library (com.tencent.lib.multi, which Maven Central does not serve):
// counts the checked items of an adapter.
package com.tencent.lib.multi.core.checkable;

import androidx.recyclerview.widget.RecyclerView;

public class CheckableHelper<T> {
    private final RecyclerView.Adapter<?> adapter;
    private int checkedCount;

    public CheckableHelper(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = Math.max(0, checkedCount);
    }
}
