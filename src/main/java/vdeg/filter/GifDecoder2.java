/*
 * Loads a GIF stream fully into memory, hands it to Glide's StandardGifDecoder, then decodes every
 * frame at once into its own bitmaps with start times. Lookups by time therefore need no further
 * decoding. init builds the decoder with a provider that takes bitmaps and arrays from bitmapPool
 * and gives them back there; read calls init when no decoder exists yet. After release the frame
 * lists are empty, so a later read decodes again.
 */
package vdeg.filter;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a whole GIF (through Glide's GIF decoder, with bitmaps and arrays from the given pool)
 * into frames with their start times. A frame with no delay lasts valueSource's value in
 * hundredths of a second.
 */
public class GifDecoder2 {
    private final GifDecoder.BitmapPool bitmapPool;
    private final ValueSource valueSource;
    private StandardGifDecoder decoder;
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Long> frameTimes = new ArrayList<>();
    /**
     * Sum of all frame delays in milliseconds, recomputed from 0 by each decoding pass.
     */
    private long duration;

    public GifDecoder2(GifDecoder.BitmapPool bitmapPool, ValueSource valueSource) {
        this.bitmapPool = bitmapPool;
        this.valueSource = valueSource;
    }

    public void init() {
        decoder = new StandardGifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return bitmapPool.getBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
                bitmapPool.putBitmap(bitmap);
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return bitmapPool.getByteArray(size);
            }

            @Override
            public void release(byte[] bytes) {
                bitmapPool.putByteArray(bytes);
            }

            @Override
            public int[] obtainIntArray(int size) {
                return bitmapPool.getIntArray(size);
            }

            @Override
            public void release(int[] array) {
                bitmapPool.putIntArray(array);
            }
        });
    }

    public void prepare() {
        init();
    }

    /**
     * Reads the GIF and decodes its frames; returns a GifDecoder STATUS_ value.
     */
    public int read(InputStream is, int size) {
        if (decoder == null) {
            init();
        }
        try {
            // size only sets the starting capacity (at least 16 KB); the whole stream is read
            // whatever its length.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 16 * 1024));
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            byte[] data = out.toByteArray();
            decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
        } catch (IOException e) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
            // The stream is closed on this path too, and no frames are decoded.
            return GifDecoder.STATUS_OPEN_ERROR;
        }
        decodeFrames();
        return decoder.getStatus();
    }

    public void decodeFrames() {
        // Decodes only once: while frames are held this returns at once, until release empties the
        // list.
        if (decoder == null || !frames.isEmpty()) {
            return;
        }
        duration = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            // advance moves to frame i before getNextFrame renders it; a null frame ends the loop,
            // leaving fewer frames than the decoder's frame count.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                break;
            }
            // Keeps its own immutable ARGB_8888 copy rather than the decoder's bitmap.
            frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            frameTimes.add(duration);
            int delay = decoder.getDelay(i);
            // Glide reports delays in milliseconds; a zero delay falls back to valueSource's
            // hundredths times 10, so a value of 5 gives 50 ms.
            duration += delay > 0 ? delay : valueSource.getValue() * 10L;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Milliseconds of one loop.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The frame shown at the given time (milliseconds into one loop); null when nothing was decoded.
     */
    public Bitmap getFrameAt(long time) {
        Bitmap frame = null;
        for (int i = 0; i < frames.size(); i++) {
            // The first frame is always taken, then each later frame whose start is not after time
            // replaces it. Starts ascend, so with starts 0, 100 and 200, a time of 150 gives frame
            // 1 and a time of -5 gives frame 0. Times past the end give the last frame; nothing is
            // wrapped here.
            if (frame == null || frameTimes.get(i) <= time) {
                frame = frames.get(i);
            }
        }
        return frame;
    }

    /**
     * Writes every frame as a numbered PNG into folder.
     */
    public void writeFrames(String folder) {
        new File(folder).mkdirs();
        for (int i = 0; i < frames.size(); i++) {
            // Names are zero-padded to five digits (00000.png, 00001.png), so they sort in frame
            // order; a frame that fails is logged and the rest are still written.
            try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("%05d.png", i)))) {
                frames.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        for (Bitmap frame : frames) {
            // Recycles the copies made by decodeFrames, so bitmaps handed out by getFrameAt
            // earlier become unusable.
            frame.recycle();
        }
        frames.clear();
        frameTimes.clear();
        if (decoder != null) {
            decoder.clear();
        }
    }
}
