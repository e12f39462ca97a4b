/*
 * Shows one ImageView per drawable resource id in imageIds, inflating item_image for each holder
 * and setting the id at each bound position. A row click reports its position to an optional
 * ItemClickListener, read at click time, so a listener set after binding still fires. setImageIds
 * replaces the array and redraws every row; a null array gives zero rows.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.res.LayoutIds;
import app.ui.res.ViewIds;

public class ImageAdapter2 extends RecyclerView.Adapter<ImageAdapter2.ImageHolder> {
   public ItemClickListener itemClickListener;
   public int[] imageIds;

   public ImageAdapter2(int[] imageIds) {
      this.imageIds = imageIds;
   }

   /**
    * Static accessor the anonymous click handler uses to read the enclosing adapter's listener
    * field.
    */
   public static ItemClickListener getItemClickListener(ImageAdapter2 adapter) {
      return adapter.itemClickListener;
   }

   @Override
   public int getItemCount() {
      int count;
      if(this.imageIds == null) {
         count = 0;
      } else {
         count = this.imageIds.length;
      }

      return count;
   }

   @Override
   public void onBindViewHolder(@NonNull ImageAdapter2.ImageHolder holder, final int position) {
      holder.imageView.setImageResource(this.imageIds[position]);
      // position is captured when the row is bound, so a click reports the index from that
      // holder's latest bind.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(ImageAdapter2.getItemClickListener(ImageAdapter2.this) != null) {
               ImageAdapter2.getItemClickListener(ImageAdapter2.this).onItemClick(position);
            }

         }
      });
   }

   @Override
   @NonNull
   public ImageAdapter2.ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_image, parent, false);
      return new ImageAdapter2.ImageHolder(view);
   }

   public void setImageIds(int[] imageIds) {
      this.imageIds = imageIds;
      // Every visible row is rebound, since no per-item change is computed.
      this.notifyDataSetChanged();
   }

   public void setItemClickListener(ItemClickListener listener) {
      this.itemClickListener = listener;
   }

   public interface ItemClickListener {
      void onItemClick(int position);
   }

   public class ImageHolder extends RecyclerView.ViewHolder {
      public ImageView imageView;

      public ImageHolder(@NonNull View view) {
         super(view);
         // Binding assumes item_image contains iv_image; otherwise imageView is null and
         // setImageResource throws.
         this.imageView = (ImageView)view.findViewById(ViewIds.iv_image);
      }
   }
}
