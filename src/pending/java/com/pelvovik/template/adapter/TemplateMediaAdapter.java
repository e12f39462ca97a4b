/*
 * Lists the media slots of a template, one row per AEMediaInfo, with the row layout chosen by the
 * item's media type. Image and video items show a rounded thumbnail with a selection border; text
 * items show their text in the item's font with an edit button. The view type is the MediaType
 * ordinal, so onCreateViewHolder and MediaViewHolder agree on which views exist. A
 * MediaClickListener stored in each row's tag is given its position on every bind. Clicks move
 * selectedPosition, redraw the old and new rows and report to MediaActionListener, while the edit
 * button reports through onEdit.
 */
package com.pelvovik.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.template.model.AEMediaInfo;
import com.pelvovik.ui.ExtRoundRectView;

import core.common.utils.DensityUtils;
import core.editor.helper.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板媒体适配器
 * Template media adapter
 */
public class TemplateMediaAdapter extends RecyclerView.Adapter<TemplateMediaAdapter.MediaViewHolder> {
    /**
     * Index of the highlighted row. It starts at the first row, and refreshSelected treats -1 as
     * no selection.
     */
    private int selectedPosition = 0;
    private List<AEMediaInfo> items = new ArrayList<>();
    private MediaActionListener listener;
    private LayoutInflater inflater;

    public AEMediaInfo getItem(int position){
        // Returns null for any index outside 0 to size-1.
        if(position >= 0 && position <= getItemCount()-1)
            return items.get(position);
        else
            return null;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public TemplateMediaAdapter(Context context) {

    }

    public class MediaClickListener implements View.OnClickListener {

        protected int position;

        public void setPosition(int pos){
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // The selection moves even when the same row is clicked again, and onItemSelected is
            // reported either way.
            int temp = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
            notifyItemChanged(temp);
            if(listener != null){
                listener.onItemSelected(position);
            }
        }

        public void bindHolder(MediaViewHolder holder) {
        }
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ExtRoundRectView selectView;


        LinearLayout wordLayout;           //字幕层
        TextView wordView;
        TextView editView;

        public MediaViewHolder(View itemView,int viewType) {
            super(itemView);
            // Only the views for this holder's type are looked up and the others stay null, so
            // image binding and text binding must not be mixed on one holder.
            if(viewType != AEMediaInfo.MediaType.TEXT.ordinal()){
                imageView = itemView.findViewById(R.id.ivItemImage);
                selectView = itemView.findViewById(R.id.ivSelect);
            }else{
                wordView = itemView.findViewById(R.id.tvWord);
                editView = itemView.findViewById(R.id.tvEdit);
                wordLayout = itemView.findViewById(R.id.viewWord);

            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
        AEMediaInfo mediaInfo = items.get(position);
        // A null entry gets the text type, so its holder carries the wordLayout that the null
        // branch of onBindViewHolder hides.
        if(mediaInfo == null)
            return AEMediaInfo.MediaType.TEXT.ordinal();

        return mediaInfo.getType().ordinal();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        View view;
        // Image and video share one layout; every other type, including text, uses the word
        // layout.
        if(viewType == AEMediaInfo.MediaType.IMAGE.ordinal()){
            view = inflater.inflate(R.layout.item_ae_media_image_layout, parent, false);
        }else if(viewType == AEMediaInfo.MediaType.VIDEO.ordinal()){
            view = inflater.inflate(R.layout.item_ae_media_image_layout, parent, false);
        }else{
            view = inflater.inflate(R.layout.item_ae_media_word_layout, parent, false);
        }
        MediaClickListener listener = new MediaClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new MediaViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        MediaClickListener listener = (MediaClickListener) holder.itemView.getTag();
        // The listener belongs to the view, not to a position, so its position must be set again
        // each time a recycled holder is bound.
        listener.setPosition(position);
        listener.bindHolder(holder);

        AEMediaInfo mediaInfo = items.get(position);
        if(mediaInfo == null){
            ((View)holder.itemView.findViewById(R.id.viewHead)).setVisibility(View.VISIBLE);
            holder.wordLayout.setVisibility(View.GONE);
            return;
        }

        if(getItemViewType(position) == AEMediaInfo.MediaType.TEXT.ordinal()){
            bindTextItem(holder,position,mediaInfo);
            return;
        }

        // Image rows without a media object are left as they were, since bindImageItem falls back
        // to the media object's path.
        if(mediaInfo.getMediaObject() == null)
            return;

        bindImageItem(holder,position,mediaInfo);

    }

    private void dispatchEdit(int position, View view){

        if(this.listener != null)
            this.listener.onItemEdit(position);

    }

    public void onEdit(int position, View view){
         dispatchEdit(position,view);
    }


    public final void bindTextItem(MediaViewHolder holder, int position,AEMediaInfo info){
        ((View) holder.itemView.findViewById(R.id.viewHead)).setVisibility(View.GONE);
        holder.wordLayout.setVisibility(View.VISIBLE);
        holder.wordView.setVisibility(View.VISIBLE);
        // The selected text row is marked through the layout's selected state rather than a
        // border.
        holder.wordLayout.setSelected(selectedPosition == position);

        // The lambda captures this bind's position, so edits report the row the holder currently
        // shows.
        holder.editView.setOnClickListener(view -> onEdit(position,view));


        if(!TextUtils.isEmpty(info.getText())){
            holder.wordView.setTextSize(13);
            holder.wordView.setText(info.getText());

            String fontPath = info.getTtf();
            // A font path that is empty or not absolute is replaced by the text layer's ttf path;
            // for example, a bare file name falls back to getTtfPath().
            if (TextUtils.isEmpty(fontPath) || !fontPath.startsWith("/")) {
                fontPath = info.getAETextLayerInfo().getTtfPath();
            }

            Typeface typeface;
            // Font failures are printed and swallowed, leaving the view's previous typeface in
            // place.
            try {
                if (!TextUtils.isEmpty(fontPath)){
                    typeface = Typeface.createFromFile(fontPath);
                    holder.wordView.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The raw getTtf value is tried as well; when it loads, it replaces the typeface
                // set just above.
                typeface = Typeface.createFromFile(info.getTtf());
                holder.wordView.setTypeface(typeface);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            holder.wordView.setText("");
        }

    }

    public final void bindImageItem(MediaViewHolder holder, int position,AEMediaInfo info){
        holder.imageView.setVisibility(View.VISIBLE);
        holder.selectView.setChecked(position == selectedPosition);
        String thumbPath = info.getThumbPath();
        // Without a thumbnail the media file itself is loaded, clipped to corners with an 8dp
        // radius.
        if (TextUtils.isEmpty(thumbPath))
            thumbPath = info.getMediaObject().getMediaPath();
        ImageUtils.loadRoundImage(holder.imageView.getContext(), holder.imageView,
                thumbPath, DensityUtils.dpToPx(8.0f));
    }

    public void setSelected(int position) {
        // Selecting the current row does nothing; otherwise only the new row and the old row are
        // rebound.
        if (selectedPosition == position)
            return;
        int temp = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(position);
        notifyItemChanged(temp);
    }

    public void setListener(MediaActionListener listener) {
        this.listener = listener;
    }
    public void setItem(int position,AEMediaInfo info){
        // A negative index or null info skips the replacement, but the whole list is still
        // refreshed. An index at or past the size makes ArrayList.set throw.
        if(position >= 0 && info != null){
            items.set(position,info);
        }
        notifyDataSetChanged();
    }
    public void setItems(List<AEMediaInfo> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter; a null
        // argument makes addAll throw.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void refreshSelected(){
        // With no selection nothing is redrawn; otherwise the selected row is rebound.
        if(selectedPosition == -1){
            return;
        }
        int temp = selectedPosition;
        selectedPosition = temp;
        notifyItemChanged(temp);
        notifyItemChanged(temp);
    }

    public interface  MediaActionListener{
        void onItemSelected(int position);
        void onItemEdit(int position);
    }
}
