/*
 * Grid adapter for GIF materials, three per row, where each StyleInfo row shows a thumbnail, a
 * select badge and a clip button. A row whose GIF is on disk, at mlocalpath or in the cache under
 * the MD5 of its icon, gets the clip button at once; otherwise the icon goes to ImageShow with a
 * GifLoadListener, whose ThumbnailReadyRunnable enables it later. Taps turn the StyleInfo into an
 * ImageItem, first moving non-GIF files into the GIF cache, and report to the
 * OnItemActionListener. selectedItems holds the picked ImageItems by path and is kept in step by
 * the replace, remove and clip-update methods.
 */
package com.pelvovik.media.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.model.IImageInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.StyleInfo;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.MediaObject;

import lib.common.utils.DensityUtils;
import lib.common.utils.FileHelper;
import lib.common.utils.Logger;
import lib.core.ui.DrawableTintUtil;
import lib.media.gallery.model.MaterialItem;
import lib.media.utils.ImageLoader;
import lib.media.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class GifSelectAdapter extends BaseQuickAdapter<StyleInfo, BaseViewHolder> {
    /**
     * Keyed by file path; bindItemView reads it with mlocalpath while the update methods write
     * with image.getDataPath().
     */
    public HashMap<String, ImageItem> selectedItems = new HashMap<>();
    public MediaListAdapter.OnItemActionListener selectListener;
    /**
     * A 1080 px wide screen where 18 dp is 54 px gives (1080 - 54) / 3 = 342 px per square cell.
     */
    public int itemWidth; //item设置宽高
    public Context context;

    public GifSelectAdapter(Context context) {
        super(R.layout.select_gif_list_item, new ArrayList<>());
        this.context = context;
        //一行3个
        itemWidth = (DensityUtils.getScreenWidth() - DensityUtils.dpToPx(18.0F))/3;
    }

    public static Context getAdapterContext(GifSelectAdapter adapter) {
        return adapter.context;
    }

    public static int getItemWidth(GifSelectAdapter adapter) {
        return adapter.itemWidth;
    }


    @Override
    public void convert(BaseViewHolder helper, StyleInfo item) {
        // Layout position minus the header count gives the data index that getItem and the click
        // listeners expect.
        bindItemView(helper, helper.getLayoutPosition() - getHeaderLayoutCount());
    }
    public class ClipClickListener implements View.OnClickListener {
        /**
         * Fixed at bind time by setPosition; the listener does not follow later moves of the row.
         */
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        public void attachHolder(RecyclerView.ViewHolder holder) {
        }

        @Override
        public void onClick(View v) {
            StyleInfo styleInfo = getItem(position);
            if(styleInfo ==null) return;
            if(TextUtils.isEmpty(styleInfo.mlocalpath)) return;
            // The cached path is written back into the StyleInfo so later binds and taps use it.
            styleInfo.mlocalpath = cacheGifFile(styleInfo.mlocalpath,styleInfo.icon);
            ImageItem imageItem = toImageItem(styleInfo);
            if(imageItem ==null) return;
            if(selectListener != null){
                selectListener.onClipClick(position, imageItem);
                Logger.logWithTag("GifSelectAdapter", "onClip:" + styleInfo.mlocalpath);
            }
        }
    }

    public class SelectClickListener implements View.OnClickListener {
        public int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        public void attachHolder(RecyclerView.ViewHolder holder) {
        }

        @Override
        public void onClick(View v) {
            StyleInfo styleInfo = getItem(position);
            if(styleInfo ==null) return;
            if (TextUtils.isEmpty(styleInfo.mlocalpath)) {
                Logger.log("SelectClickListener path null " + position);
                return;
            }
            // As in ClipClickListener, the cached path replaces mlocalpath before it is used as
            // the selection key.
            styleInfo.mlocalpath = cacheGifFile(styleInfo.mlocalpath,styleInfo.icon);
            ImageItem imageItem = toImageItem(styleInfo);
            if(imageItem ==null) return;
            // Selection is read from selectedItems before it changes, so the flag passed to
            // onItemSelect is true for a new pick and false for a removal.
            boolean wasSelected = selectedItems.get(styleInfo.mlocalpath) != null;
            if (!wasSelected) {
                selectedItems.put(styleInfo.mlocalpath, imageItem);
            } else {
                // On removal the badge number is cleared when the tap came from the TextView.
                if (v instanceof TextView) {
                    ((TextView) v).setText("");
                }
                // Stops without any callback if the converted item has no image.
                if(imageItem.image ==null) return;
                // The stored instance, if present, replaces the fresh copy so the listener is told
                // about the ImageItem that was originally added.
                ImageItem selected = selectedItems.get(imageItem.image.getDataPath());
                if(selected!=null){
                    imageItem = selected;
                }
                selectedItems.remove(imageItem.image.getDataPath());
                notifyDataSetChanged();
            }
            if(selectListener != null){
                selectListener.onItemSelect(imageItem, !wasSelected);
            }
        }
    }
    /**
     * Fresh listeners are made on every bind, each capturing this bind's position; selectListener
     * must already be set, since isShowSelect, getSelectIndex and isClipped are called on it.
     */
    public void bindItemView(BaseViewHolder holder, int position) {
        PreviewFrameLayout container = (PreviewFrameLayout) holder.itemView;
        container.setAspectRatio(1.0);
        TextView tvSelect = holder.getView(R.id.tvSelect);
        SelectClickListener selectClickListener = new SelectClickListener();
        tvSelect.setOnClickListener(selectClickListener);
        holder.itemView.setOnClickListener(selectClickListener);
        selectClickListener.setPosition(position);
        selectClickListener.attachHolder(holder);


        ClipClickListener clipClickListener = new ClipClickListener();
        ImageView ivClip = holder.getView(R.id.ivClipClick);
        clipClickListener.setPosition(position);
        clipClickListener.attachHolder(holder);

        StyleInfo styleInfo = getItem(position);
        if(styleInfo==null) return;


        GifImageView gifThumbnail = holder.getView(R.id.gifThumbnail);
        tvSelect.setVisibility(selectListener.isShowSelect()?View.VISIBLE:View.GONE);
        // The icon tag is what GifLoadListener and ThumbnailReadyRunnable compare their model
        // against, so results for a reused holder are ignored.
        holder.getView(R.id.gifThumbnail).setTag(styleInfo.icon);//防止加载队列错误复用
        // Each bind starts from the no-clip, masked state, and only the cases below that have a
        // file on disk enable the clip button.
        holder.getView(R.id.flClipClick).setOnClickListener(null);
        holder.getView(R.id.flClipClick).setVisibility(View.GONE);
        holder.getView(R.id.ivMask).setVisibility(View.VISIBLE);
        // A local file ending in "gif" that exists is shown directly.
        if(FileHelper.existsPath(styleInfo.mlocalpath) && styleInfo.mlocalpath.endsWith("gif")){
            holder.getView(R.id.flClipClick).setVisibility(View.VISIBLE);
            holder.getView(R.id.flClipClick).setOnClickListener(clipClickListener);
            holder.getView(R.id.ivMask).setVisibility(View.GONE);
            ImageLoader.loadImage(context, gifThumbnail,styleInfo.mlocalpath,false, itemWidth, itemWidth,0,null ,true);
        }else {
            // Same cache name that cacheGifFile writes; if the file is there it is adopted as
            // mlocalpath.
            String gifPatch = PathUtils.getCachePath(styleInfo.icon) +
                    "/" + MD5.getMD5(styleInfo.icon) + ".gif";
            if(FileHelper.existsPath(gifPatch)){
                styleInfo.mlocalpath = gifPatch;
                holder.getView(R.id.flClipClick).setVisibility(View.VISIBLE);
                holder.getView(R.id.flClipClick).setOnClickListener(clipClickListener);
                holder.getView(R.id.ivMask).setVisibility(View.GONE);
                ImageLoader.loadImage(context, gifThumbnail,styleInfo.mlocalpath,false, itemWidth, itemWidth,0,null ,true);
            }else if(!TextUtils.isEmpty(styleInfo.icon)) {
                gifThumbnail.setImageDrawable(null);
                holder.getView(R.id.flClipClick).setVisibility(View.GONE);
                holder.getView(R.id.flClipClick).setOnClickListener(null);
                ImageShow.O().L(context, styleInfo.icon, new GifLoadListener(this, holder, gifThumbnail, styleInfo, clipClickListener));
            }
        }
        tvSelect.setText("");
        // Selection state is shown only for gif paths; any other row shows as unselected.
        if(!TextUtils.isEmpty(styleInfo.mlocalpath) && styleInfo.mlocalpath.endsWith("gif")){
            ImageItem imageItem =null;
            if(styleInfo!=null){
                imageItem = toImageItem(styleInfo);
            }
            tvSelect.setSelected(selectedItems.get(styleInfo.mlocalpath) != null);

            // A nonzero index is shown as the badge number, while 0 leaves it blank.
            int mGifClip = selectListener.getSelectIndex(imageItem.imageItemKey);
            if (mGifClip != 0) {
                tvSelect.setText(String.valueOf(mGifClip));
            }
            holder.getView(R.id.ivCheck).setVisibility(View.GONE);
            // Clipped rows tint the clip icon with c5, others with white.
            if(selectListener.isClipped(imageItem.imageItemKey)){
                DrawableTintUtil.setTint( ivClip,R.color.c5);
            }else {
                DrawableTintUtil.setTint( ivClip,R.color.white);
            }
        }else{
            tvSelect.setSelected(false);
        }
    }
    //非gif文件复制到gif缓存路径
    public final String cacheGifFile(String path,String url){
        // Paths ending in "gif" are returned unchanged, so such a file is never copied.
        if(path.endsWith("gif")) {
            return path;
        }
        //缓存gif路径
        String cacheGifFile = PathUtils.getCachePath(url) +
                "/" + MD5.getMD5(url) + ".gif";
        File cacheFile = new File(cacheGifFile);
        File srFile = new File(path);
        // The source is deleted only after a successful copy; if it is missing or the copy fails,
        // the original path is returned. For example "/a/b.tmp" with icon URL U becomes
        // getCachePath(U) + "/" + MD5(U) + ".gif".
        if(FileHelper.existsFile(srFile)) {
            if(FileHelper.copyFile(srFile,cacheFile)){
                //已缓存，删除原文件
                FileHelper.deleteFile(srFile.getAbsolutePath());
                return cacheGifFile;
            }
        }
        return path;
    }
    public void setSelectListener(MediaListAdapter.OnItemActionListener selectListener) {
        this.selectListener = selectListener;
    }
    public  ImageItem toImageItem(StyleInfo styleInfo) {

        if(styleInfo==null) return null;
        if(TextUtils.isEmpty(styleInfo.mlocalpath)) return null;

        // Only the local path is carried into the new ImageItem; nothing else from the StyleInfo
        // is copied.
        ImageItem imageInfo = new ImageItem(new IImageInfo(styleInfo.mlocalpath,0));
        return imageInfo;
    }

    public void onClipUpdated(ImageItem imageItem,MediaObject mediaObject) {
        // A null item still triggers a redraw.
        if(imageItem !=null) {
            selectedItems.put(imageItem.image.getDataPath(), imageItem);
        }
        notifyDataSetChanged();
    }

    public void replaceSelectedItems(List<MaterialItem> selectedItemList) {
        // Cleared first, so a null or empty list deselects everything; entries without an
        // ImageItem or with an empty path are skipped.
        selectedItems.clear();
        if (selectedItemList != null && !selectedItemList.isEmpty()) {
            for (MaterialItem materialItem : selectedItemList) {
                if(materialItem!=null && materialItem.getImageItem()!=null && !TextUtils.isEmpty(materialItem.getImageItem().path) ){
                    selectedItems.put(materialItem.getImageItem().image.getDataPath(), materialItem.getImageItem());
                }
            }
        }
        notifyDataSetChanged();
    }
    public void removeSelected(String path) {
        // Tries the argument as a key first; otherwise the first item whose path field equals it
        // is removed under its data-path key. A redraw happens even when nothing matched.
        ImageItem item = selectedItems.get(path);
        if (item == null) {
            for (ImageItem temp : selectedItems.values()) {
                if(path.equals(temp.path)){
                    item = temp;
                    selectedItems.remove(item.image.getDataPath());
                    break;
                }
            }
        }else {
            ImageItem remove = selectedItems.get(path);
            selectedItems.remove(path);
        }
        notifyDataSetChanged();
    }
}
