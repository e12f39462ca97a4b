/*
 * Shows media folders as square rows, each with the folder name, its item count and a thumbnail of
 * its first item. setDirs replaces the list and redraws every row. onCreateViewHolder attaches one
 * click listener to each row view and stores it in the view's tag, and onBindViewHolder reads it
 * back to set the row index. A click records the selected position in the base adapter, redraws
 * every row and passes the folder to the base class listener if one is set.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.model.ImageItem;
import com.cylerix.view.PreviewFrameLayout;
import com.pelvovik.R;

import app.editor.host.IndexedClickListener;
import lib.core.model.MediaDir;

import java.util.ArrayList;
import java.util.List;

public class DirAdapter extends BaseRVAdapter<DirAdapter.DirViewHolder> {
    /**
     * Backing list. setDirs refills it in place and nothing here reassigns it.
     */
    public List<MediaDir> dirs = new ArrayList<>();
    public LayoutInflater inflater2;

    public DirAdapter(Context context, boolean checkable) {
        this.selectable=checkable;
        inflater2 =android.view.LayoutInflater.from(context);
    }
    /**
     * Null or empty input leaves the list empty. In either case every row is redrawn.
     */
    public void setDirs(List<MediaDir> sources){
        dirs.clear();
        if(null!=sources&&sources.size()>0){
            dirs.addAll(sources);
        }
        notifyDataSetChanged();
    }

    public final MediaDir getDir(int position){
        return dirs.get(position);
    }

    @Override
    public void onBindViewHolder(DirViewHolder  holder, int position) {
        // Holders are reused for different positions, so the listener made in onCreateViewHolder
        // must be pointed at the current index on every bind, or clicks would report a stale row.
        IndexedClickListener listener= (IndexedClickListener) holder.itemView.getTag();
        listener.setIndex(position);
        MediaDir dir=getDir(position);
        holder.nameText.setText(dir.getBucketName());

        List<ImageItem> items=dir.getList();

        // A folder with a null list counts as 0 and falls through to the placeholder, e.g. null
        // shows "0" and the failed-image drawable.
        int bucketCount = items != null ? items.size() : 0;

        holder.countText.setText(String.valueOf(bucketCount));
        // Only the first item decides the thumbnail. If that item is not valid, the placeholder
        // shows even when later items are valid.
        if(bucketCount > 0 && items.get(0).image.isValid()){
            Glide.with(holder.thumbnail).load(items.get(0).image.getDataPath()).into(holder.thumbnail);
        }else {
            holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
        }
    }

    @NonNull
    @Override
    public DirViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view= inflater2.inflate(R.layout.item_gallery_dir_layout, parent, false);
        IndexedClickListener clickListener=new IndexedClickListener(){
            @Override
            public void onThrottledClick(View v) {
                // In selectable mode every click re-selects and notifies. Otherwise a click on the
                // row that is already selected does nothing.
                if(selectable||selectedPosition!=index){
                    selectedPosition=index;
                    notifyDataSetChanged();
                    if(null!=listener){
                        listener.onItemChanged(index,getDir(index));
                    }
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new DirViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One row layout serves every position.
        return 0;
    }

    public class DirViewHolder  extends RecyclerView.ViewHolder{
        public PreviewFrameLayout previewFrame;
        public ImageView thumbnail;
        public TextView nameText;
        public TextView countText;
        public DirViewHolder(View itemView) {
            super(itemView);
            previewFrame = (PreviewFrameLayout) itemView.findViewById(R.id.aspDir);
            // A ratio of 1.0 keeps the preview frame square.
            previewFrame.setAspectRatio(1.0);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivPhotoListThumbnail);
            nameText = (TextView) itemView.findViewById(R.id.tvDirName);
            countText = (TextView) itemView.findViewById(R.id.tvDirNum);
        }
    }
}
