// Stand-in for the multi-type RecyclerView adapter library (com.tencent.lib.multi, which Maven Central does not serve):
// an item type whose view is a layout and whose binding is convert().
package lib.multi.delegate;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.lib.multi.core.MultiTypeDelegate;
import com.tencent.lib.multi.core.MultiViewHolder;

import java.util.List;

public abstract class ItemDelegate<T> extends MultiTypeDelegate<T, MultiViewHolder> {
    public abstract int getLayoutId();

    public abstract void convert(MultiViewHolder holder, T bean, int position);

    @Override
    public MultiViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MultiViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(MultiViewHolder holder, T item, int position, List<Object> payloads) {
        convert(holder, item, position);
    }
}
