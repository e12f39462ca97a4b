// Stand-in for the multi-type RecyclerView adapter library (com.tencent.lib.multi, which Maven Central does not serve):
// an item that can be checked.
package com.tencent.lib.multi.core.checkable;

public interface Checkable {
    boolean isChecked();
}
