package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.ui.PreviewFrameLayout;

import core.editor.adapter.EffectClickListener;
import core.editor.adapter.ImageDir;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists image folders. Each row shows the folder name, the size of its image list, and the first
 * image as a thumbnail.
 */
public class DirAdapter extends BaseRVAdapter<DirAdapter.DirViewHolder> {
    public List<ImageDir> dirs = new ArrayList<>();
    public GalleryImageFetcher imageFetcher;
    public LayoutInflater inflater2;

    public DirAdapter(Context context, boolean checkable,GalleryImageFetcher imageFetcher) {
        this.checkable=checkable;
        this.imageFetcher=imageFetcher;
        inflater2 =android.view.LayoutInflater.from(context);
    }
    /**
     * The elements are copied into this adapter's own list. A null or empty source just clears the
     * list.
     */
    public void setDirs(List<ImageDir> sources){
        dirs.clear();
        if(null!=sources&&sources.size()>0){
            dirs.addAll(sources);
        }
        notifyDataSetChanged();
    }

    public final ImageDir getDir(int position){
        return dirs.get(position);
    }

    @Override
    public void onBindViewHolder(DirViewHolder  holder, int position) {
        // Holders are recycled, so on every bind the listener created with the row must be given
        // the row's current position.
        EffectClickListener listener= (EffectClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        ImageDir dir=getDir(position);
        holder.nameText.setText(dir.getBucketName());

        List<ImageItem> items=dir.getList();

        // A folder whose list is null counts as 0 images.
        int bucketCount = items != null ? items.size() : 0;

        holder.countText.setText(String.valueOf(bucketCount));
        // Only the first image is used. The else branch also replaces a thumbnail left over from a
        // recycled row.
        if(bucketCount > 0 && items.get(0).image.isValid()){
            imageFetcher.loadImage(items.get(0).image, holder.thumbnail);
        }else {
            holder.thumbnail.setImageResource(R.drawable.gallery_image_failed);
        }
    }

    @NonNull
    @Override
    public DirViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view= inflater2.inflate(R.layout.item_gallery_dir_layout, parent, false);
        EffectClickListener clickListener=new EffectClickListener(){
            @Override
            public void onViewClick(View v) {
                // In checkable mode every click re-selects and notifies. Otherwise a click on the
                // row that is already selected does nothing.
                if(checkable||selectedPosition!=position){
                    selectedPosition=position;
                    notifyDataSetChanged();
                    if(null!=itemClickListener){
                        itemClickListener.onItemClick(position,getDir(position));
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
            // Keeps the preview frame square.
            previewFrame.setAspectRatio(1.0);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivPhotoListThumbnail);
            nameText = (TextView) itemView.findViewById(R.id.tvDirName);
            countText = (TextView) itemView.findViewById(R.id.tvDirNum);
        }
    }
}
