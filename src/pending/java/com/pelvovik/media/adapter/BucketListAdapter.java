/*
 * Shows album buckets as rows with name, item count, cover and a check mark, and forwards taps to
 * a BucketActionListener. The listener both decides during binding which rows show the check mark
 * and receives the tapped BucketInfo. replaceBuckets swaps the whole list and redraws it.
 */
package com.pelvovik.media.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.imageshow.GlideImageView;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import lib.media.gallery.model.BucketInfo;

public final class BucketListAdapter extends BaseQuickAdapter<BucketInfo, BaseViewHolder> {

    //选择
    public BucketActionListener listener;

    public BucketListAdapter(int layoutResId, @NotNull ArrayList<BucketInfo> bucketList) {
        super(layoutResId, bucketList);
    }

    public static final BucketActionListener getListener(BucketListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        if(getData().isEmpty())
            return 0;
        return super.getItemCount();
    }

    @Override
    public void convert(BaseViewHolder holder, BucketInfo info) {
        // A bucket with a null id is labelled with the album string resource instead of its own
        // name.
        if(info.getBucketId() ==null) {
            holder.setText(R.id.tvBucketName, R.string.index_txt_album);
        }else{
            holder.setText(R.id.tvBucketName, info.getBucketName());
        }
        holder.setText(R.id.tvCount, String.valueOf(info.getCount()));

        // Without a listener the check mark visibility is left untouched, keeping whatever the
        // layout or an earlier bind set.
        if (listener != null) {
            boolean isSel = listener.isBucketSelected(info);
            holder.setVisible(R.id.ivCheck,isSel);
        }

        ImageShow.O().p(getContext(), info.getCoverPath(), (GlideImageView) holder.getView(R.id.ivCover));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The listener is read when the tap happens, so one set after binding still
                // receives it.
                BucketActionListener bucketListener = BucketListAdapter.getListener(BucketListAdapter.this);
                if (bucketListener != null) {
                    bucketListener.onBucketClick(info);
                }
            }
        });
    }

    @NotNull
    @Override
    public BucketInfo getItem(int position) {
        // In-range positions get an empty bucket name replaced by the album string, which changes
        // the stored BucketInfo itself; any other position returns the last item.
        if (position >= 0 && position <= this.getData().size() - 1) {
            if(TextUtils.isEmpty(getData().get(position).getBucketName())) {
                getData().get(position).setBucketName(getContext().getString(R.string.index_txt_album));
            }
            return getData().get(position);
        }
        return getData().get(this.getData().size() - 1);
    }

    public final void setListener(@NotNull BucketActionListener listener) {
        this.listener = listener;
    }

    public final void replaceBuckets(@NotNull ArrayList<BucketInfo> bucketNameList) {
        try {
            // Clear and add act on the adapter's own list; any exception is swallowed, leaving the
            // list as far as it got.
            getData().clear();
            getData().addAll(bucketNameList);
            notifyDataSetChanged();
        }catch (Exception e){
        }
    }

    public interface BucketActionListener {
        boolean isBucketSelected(BucketInfo info);

        void onBucketClick(BucketInfo info);
    }
}
