/*
 * A RecyclerView adapter that hands view creation, binding, view types, ids and recycling
 * callbacks to a MultiDelegateManager, whose getItem reads back through this adapter. Rows come
 * from the AsyncListDiffer when one is set and from items otherwise. getItem, getItemCount and
 * removeAt read through getDataList, while addData, removeItem and updateItem work on items
 * directly. Removing a checked Checkable row lowers the checkableHelper count, and withDelegate
 * registers row types and returns the adapter for chaining.
 */
package com.cylerix.videoeditor.ui.msg.adapter;

import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.ui.autosize.ScreenAdapter;
import com.tencent.lib.multi.core.MultiDelegateManager;
import com.tencent.lib.multi.core.MultiTypeDelegate;
import com.tencent.lib.multi.core.checkable.Checkable;
import com.tencent.lib.multi.core.checkable.CheckableHelper;

/**
 * 消息对话列表的适配器
 * <p>
 * 1> 移除数据时，若该数据实现了可选中接口且处于选中状态，同步减少选中数量
 * <p>
 * 2> 拿去数据进行了null判断
 */
public class ChatMultiAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Delegates look items up here, so they receive null for an out-of-range position instead of
     * an exception.
     */
    public final MultiDelegateManager<T, VH> delegate = new MultiDelegateManager<T, VH>() {
        @Override
        @Nullable
        public T getItem(int index) {
            return ChatMultiAdapter.this.getItem(index);
        }
    };

    public final CheckableHelper<T> checkableHelper = new CheckableHelper<T>(this) {
    };

    /**
     * 异步更新列表数据的类
     */
    public AsyncListDiffer<T> differ;

    /**
     * 当外部没有使用异步列表数据时使用，否则无效
     */
    public List<T> items = new ArrayList<>();

    /**
     * 对item进行添加
     *
     * @param cdata the object to be added to the data set
     */
    public void addData(T cdata) {
        items.add(cdata);
        notifyItemInserted(items.size() - 1);
        // Passing 1 triggers a full refresh only when this was the first item, meaning the list
        // was empty before the add.
        this.compatibilityDataSizeChanged(1);
    }

    /**
     * 当新增数量等于数据总数（即添加前列表为空）时，改用notifyDataSetChanged刷新整个列表
     *
     * size    ==   dataCount           用notifyDataSetChanged
     */
    public void compatibilityDataSizeChanged(int size) {
        // Adding 3 items to an empty list leaves size 3 == 3, so the whole list is refreshed;
        // adding 3 to a list of 5 gives 8 ≠ 3, and only the range notification stands.
        if (items.size() == size) {
            notifyDataSetChanged();
        }
    }

    /**
     * 添加相关联数据
     *
     * @param multiTypeDelegate the delegated type to be used
     */
    public ChatMultiAdapter<T, VH> withDelegate(MultiTypeDelegate<?, ?> multiTypeDelegate) {
        delegate.addDelegate(multiTypeDelegate);
        return this;
    }

    @Nullable
    public T getItem(int position) {
        List<T> dataList = getDataList();
        return isInvalidPosition(position, dataList) ? null : dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    public final List<T> getDataList() {
        // A non-null differ always takes precedence over items; a null list falls back to an
        // immutable empty list, so callers never see null.
        List<T> result = differ == null ? items : differ.getCurrentList();
        if (result == null) {
            return Collections.emptyList();
        }
        return result;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        delegate.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        delegate.onBindViewHolder(holder, position, payloads);
        ScreenAdapter.INSTANCE.adjustViewTree(holder.itemView);
    }

    /**
     * Because the payload overload is overridden and does not call this one, all binding goes
     * through the delegate there, and this method stays empty.
     */
    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Nothing to do
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return delegate.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        delegate.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull VH holder) {
        return delegate.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        delegate.onViewRecycled(holder);
    }

    /**
     * 当位置在数据集合之外，为true
     */
    public final boolean isInvalidPosition(int position, List<T> items) {
        // Example: with 4 items, positions -1 and 4 are invalid while 0 to 3 are valid; a null
        // list makes every position invalid.
        return position < 0 || items == null || position >= items.size();
    }

    /**
     * 移除数据
     *
     * @param data the data that will be removed
     */
    public int removeItem(T data) {
        // indexOf matches with equals; an absent item gives -1, which removeAt ignores, and the
        // method returns -1.
        int index = items.indexOf(data);
        removeAt(index);
        return index;
    }

    public final void removeAt(int position) {
        List<T> dataList = getDataList();
        if (isInvalidPosition(position, dataList)) {
            return;
        }
        T data = dataList.get(position);
        // The checked count is lowered before the row leaves the list, because once it is removed
        // its checked state can no longer be read.
        if ((data instanceof Checkable) && ((Checkable) data).isChecked()) {
            checkableHelper.setCheckedCount(checkableHelper.getCheckedCount() - 1);
        }
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 更新数据
     *
     * @param data 要更新的数据
     */
    public int updateItem(T data) {
        // Puts the passed object in place of the element equal to it and rebinds that row; an item
        // that is not found gives -1, which ArrayList.set rejects with an exception.
        int index = items.indexOf(data);
        items.set(index, data);
        notifyItemChanged(index);
        return index;
    }

    /**
     * 添加数据
     */
    public void addData(@IntRange(from = 0) int position, Collection<T> data) {
        // The position must lie between 0 and the current size, or addAll throws; the inserted
        // range then starts at that position.
        items.addAll(position, data);
        notifyItemRangeInserted(position, data.size());
        this.compatibilityDataSizeChanged(data.size());
    }

}
