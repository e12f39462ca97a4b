/*
 * Draws an animated GIF onto an FCanvas. onInit must run first, because it builds the decoder that
 * onDrawFrame and onRelease use. onInit reads the GIF file, then either decodes all frames in
 * memory or, when a frame folder exists, lists those frame files instead. onDrawFrame maps the
 * canvas time, offset by the media start time, onto one loop of the GIF and draws the matching
 * frame. getSnapshot bypasses the decoder and uses GifFrameExtractor. onRelease frees the decoder
 * and any cached frame bitmaps.
 */
package vdeg.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvitia.video.framework.api.listener.canvas.FCanvas;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.api.model.caption.EFrameInfo;
import com.syvitia.video.premiere.utils.GifFrameExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import app.editor.log.FileUtils2;

public class GifFrameDrawer implements FCanvasDrawer {
    private EMediaObject media;
    private GifDecoder2 gifDecoder;
    private List<EFrameInfo> frames;

    public GifFrameDrawer(EMediaObject media) {
        this.media = media;
    }

    public void setMedia(EMediaObject media) {
        this.media = media;
    }

    @Override
    public void onInit(Context context) {
        LruBitmapPool mBitmapPool = new LruBitmapPool(5L);
        gifDecoder = new GifDecoder2(new BitmapPoolAdapter(mBitmapPool), new ConstantValueSource());
        gifDecoder.init();

        File gifFile = new File(media.getMediaPath());
        try {
            // The read result only goes into this string. A missing file is printed, and init then
            // continues.
            String msg = "Gif,result结果为:" + gifDecoder.read(new FileInputStream(gifFile), (int) gifFile.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Use pre-extracted frame files when available, otherwise decode the GIF itself.
        if (!FileUtils2.pathExists(media.getGifListPath()) || new File(media.getGifListPath()).list().length <= 1) {
            gifDecoder.decodeFrames();
        } else {
            String folder = media.getGifListPath();

            File[] frameArray = new File(folder).listFiles();
            // File paths sort lexicographically, so frame names must sort in playback order; for
            // example, frame10 sorts before frame2.
            Arrays.sort(frameArray);
            frames = new ArrayList<>();

            for (File frame : frameArray) {
                EFrameInfo frameInfo = new EFrameInfo();
                String filePath = frame.getAbsolutePath();
                if (filePath.endsWith(".nomedia")) {
                    continue;
                }
                frameInfo.path = filePath;
                frames.add(frameInfo);
            }
        }
    }

    @Override
    public void onSizeChange(int width, int height) {

    }

    @Override
    public void onDrawFrame(FCanvas canvas, long drawPts, long canvasStartTs, long canvasEndTime) {
        long gifDuration = gifDecoder.getDuration();
        // The time wraps to one GIF loop: drawPts 2500, canvasStartTs 1000 and startTime 200 with
        // a duration of 1000 give 700. A zero duration throws ArithmeticException.
        long timePts = (drawPts - canvasStartTs + media.getStartTime()) % gifDuration;
        long startTime = System.currentTimeMillis();

        Bitmap bitmap = null;
        if (frames != null && frames.size() > 0) {
            float playbackFactor = 1.0f;
            float timeFactor = timePts * 1f / gifDuration * playbackFactor;
            // Frames are spaced evenly across the duration. With 10 frames and timePts 700 of
            // 1000, index is 7.
            int index = (int) (timeFactor * frames.size());
            EFrameInfo frame = frames.get(index % frames.size());
            // A frame's bitmap is decoded on first use and cached on its EFrameInfo. If decoding
            // returns null, the frame stays uncached and is tried again on the next draw.
            if (frame != null && frame.getBitmap() == null) {
                bitmap = BitmapFactory.decodeFile(frame.path);
                frame.setBitmap(bitmap);
            } else if (frame != null) {
                bitmap = frame.getBitmap();
            }
        } else {
            bitmap = gifDecoder.getFrameAt(timePts);
        }

        // A missing bitmap leaves the canvas untouched for this frame.
        if (bitmap == null) {
            return;
        }
        long endTime = System.currentTimeMillis();
        long timeConsumed = endTime - startTime;

        canvas.drawBitmap(bitmap);
        String time = "Gif解码消耗时间为:" + timeConsumed;
    }

    @Override
    public Bitmap getSnapshot(long snapshotTime, long canvasStartTs, long canvasEndTime) {
        // This uses the same offset as onDrawFrame but applies no modulo.
        long playHeadPos = snapshotTime - canvasStartTs + media.getStartTime();
        return GifFrameExtractor.extractFrame(media.getMediaPath(), playHeadPos);
    }

    @Override
    public void onRelease() {
        // The null check covers release being called before onInit.
        if (gifDecoder != null) {
            gifDecoder.release();
        }

        if (frames != null) {
            for (EFrameInfo frameInfo : frames) {
                frameInfo.release();
            }
        }
    }
}
