/*
 * Decodes the GIF at gifPath with GifDecoder2, backed by a Glide LruBitmapPool through
 * BitmapPoolAdapter, and writes its frames via writeFrames(savePath). It calls prepare, read and
 * writeFrames in that order. If the file cannot be opened, it prints the stack trace and returns
 * without writing.
 */
package com.syvitia.video.premiere.api.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import vdeg.filter.BitmapPoolAdapter;
import vdeg.filter.ConstantValueSource;
import vdeg.filter.GifDecoder2;

public class GifDecoderUtils {
    public static void parserGif(String savePath, String gifPath) {
        LruBitmapPool mBitmapPool = new LruBitmapPool(5L);
        GifDecoder2 gifDecoder = new GifDecoder2(new BitmapPoolAdapter(mBitmapPool), new ConstantValueSource());
        gifDecoder.prepare();
        File file = new File(gifPath);
        try {
            String info = "Gif,result" + "结果为:" + gifDecoder.read(new FileInputStream(file), (int) file.length());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        gifDecoder.writeFrames(savePath);
    }
}
