/*
 * Decodes a GIF file from disk and returns one frame, picked by the requested position taken
 * modulo the frame count. If the file cannot be opened, it returns null. Each call builds a new
 * decoder and bitmap pool.
 */
package com.syvitia.video.premiere.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import vdeg.filter.BitmapPoolAdapter;
import vdeg.filter.ConstantValueSource;
import vdeg.filter.GifDecoder2;

public class GifFrameExtractor {

    public static Bitmap extractFrame(String file, long position) {
        LruBitmapPool bitmapPool = new LruBitmapPool(5L);

        GifDecoder2 gifDecoder = new GifDecoder2(new BitmapPoolAdapter(bitmapPool), new ConstantValueSource());

        File gifFile = new File(file);

        try {
            FileInputStream fileInputStream = new FileInputStream(gifFile);
            int newStatus = gifDecoder.read(fileInputStream, (int) gifFile.length());
            String result = "GifUtil,fetchBitmap结果为:" + newStatus;
        } catch (FileNotFoundException e) {
            // If the file is missing, nothing is read and no frame is returned.
            e.printStackTrace();
            return null;
        }

        // The requested position wraps around the number of frames
        Bitmap log = gifDecoder.getFrameAt(position % gifDecoder.getFrameCount());
        // With 3 frames, position 7 selects frame 7 % 3 = 1.
        return log;
    }
}
