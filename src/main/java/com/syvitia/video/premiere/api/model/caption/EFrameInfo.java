/*
 * Describes one frame of an image animation: its time and file path, plus a bitmap held through a
 * SoftReference so it can be reclaimed under memory pressure. getBitmap returns null once the
 * bitmap is cleared or recycled. release recycles a live bitmap but keeps the reference.
 */
package com.syvitia.video.premiere.api.model.caption;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class EFrameInfo {
    public int time;        //帧时间
    public String path;     //图片取值路径
    private transient SoftReference<Bitmap> bitmapRef;

    public EFrameInfo() {
    }

    public EFrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    public Bitmap getBitmap() {
        if (bitmapRef != null) {
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }
        return null;
    }

    public void setBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, leaving any earlier reference in place.
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bitmapRef = new SoftReference<>(bitmap);
        }
    }

    public void release(){
        if (bitmapRef != null && bitmapRef.get()!=null && !bitmapRef.get().isRecycled()){
            bitmapRef.get().recycle();
        }
    }
}
