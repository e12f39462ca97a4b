/*
 * Produces bitmaps of the composition at given timeline times in milliseconds. Each request asks
 * TimelineUtils.findLayerAt for the visible layer, then takes the picture by layer kind. A video
 * layer gives a frame at its own media time with rotation fixed, an image layer gives its file
 * with EXIF rotation fixed, and a canvas layer gives a snapshot from its drawer. Results are
 * center-cropped to the requested size unless a size is -1. renderLayerFrame instead hands the
 * whole frame to a FrameGrabber.
 */
package vdeg.framework;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvitia.video.framework.api.layer.FCanvasLayer;
import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FImageLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer;
import com.syvitia.video.framework.utils.BitmapUtil;
import com.syvitia.video.framework.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for getting the bitmap of the layer visible at a given time.
 */
public class LayerFrames {

    /**
     * Decode a single frame from the input video at {@code time} (ms).
     */
    public static Bitmap getVideoFrame(Context context, String videoFile, long time, boolean bp) {
        // A null path or a negative time returns null before any decoding.
        if (null == videoFile || time < 0) {
            return null;
        }
        // BitmapUtil takes microseconds, hence the factor 1000: 1,500 ms becomes 1,500,000.
        return BitmapUtil.extractFrameWithContext(context, videoFile, time * 1000L);
    }

    /**
     * Return the bitmap of the layer visible at {@code time} ms, cropped
     * to {@code (w, h)} unless either is -1. Returns null when no layer is
     * visible at that time, or when the layer's content is unavailable.
     */
    public static Bitmap getLayerFrame(FCompositionLayer rootLayer, Context context, long time, int w, int h) {
        FLayer layerAtTime = TimelineUtils.findLayerAt(rootLayer, time);
        if (layerAtTime == null) {
            return null;
        }

        Bitmap bitmap = null;
        if (layerAtTime instanceof FVideoLayer) {
            FVideoLayer videoLayer = (FVideoLayer) layerAtTime;
            // Maps timeline time to time in the media file: a layer placed at 10,000 ms that
            // starts 2,000 ms into its file gives 12,500 − 10,000 + 2,000 = 4,500 ms, passed on as
            // 4,500,000 µs.
            long localMs = (time - videoLayer.getTimelineFrom()) + videoLayer.getStartTime();
            bitmap = BitmapUtil.extractFrameWithContext(context, videoLayer.getMediaPath(), localMs * 1000L);
            if (bitmap != null) {
                bitmap = ImageUtil.fixRotationFromVideo(videoLayer.getMediaPath(), bitmap);
            }
        } else if (layerAtTime instanceof FImageLayer) {
            FImageLayer imageLayer = (FImageLayer) layerAtTime;
            bitmap = BitmapUtil.decodeBitmapFile(imageLayer.getMediaPath());
            if (bitmap != null) {
                bitmap = ImageUtil.fixRotationFromExif(imageLayer.getMediaPath(), bitmap);
            }
        } else if (layerAtTime instanceof FCanvasLayer) {
            FCanvasLayer canvasLayer = (FCanvasLayer) layerAtTime;
            FCanvasDrawer drawer = canvasLayer.getCanvasDrawer();
            if (drawer != null) {
                // Canvas snapshots get the timeline time itself along with the layer's range, not
                // a local time.
                bitmap = drawer.getSnapshot(time, canvasLayer.getTimelineFrom(), canvasLayer.getTimelineTo());
            }
        }

        if (bitmap == null) {
            return null;
        }
        // -1 in either dimension returns the uncropped bitmap.
        if (w == -1 || h == -1) {
            return bitmap;
        }
        return ImageUtil.cropCenter(bitmap, w, h);
    }

    /**
     * Batch version of {@link #getLayerFrame}: groups the timestamps (ms) by
     * the layer visible at each of them and returns the bitmaps of the first
     * group that yields any, or null.
     */
    public static Bitmap[] getLayerFrames(FCompositionLayer rootLayer, Context context, List<Long> timestampsUs, int w, int h) {
        // Keyed by layer; timestamps with no visible layer go under the null key, which HashMap
        // accepts and the second loop skips.
        Map<FLayer, ArrayList<Long>> layerTimes = new HashMap<>();
        for (Long timeMs : timestampsUs) {
            FLayer l = TimelineUtils.findLayerAt(rootLayer, timeMs);
            ArrayList<Long> times = layerTimes.get(l);
            if (times == null) {
                times = new ArrayList<>();
                layerTimes.put(l, times);
            }
            // Only video times are converted, to media microseconds; image and canvas entries keep
            // timeline milliseconds, and the canvas drawer receives them as they are.
            if (l instanceof FVideoLayer) {
                FVideoLayer videoLayer = (FVideoLayer) l;
                long localMs = (timeMs - videoLayer.getTimelineFrom()) + videoLayer.getStartTime();
                timeMs = localMs * 1000L;
            }
            times.add(timeMs);
        }

        // HashMap gives no iteration order, so when the timestamps span several layers, which
        // group comes back is not fixed; the array covers only that group's timestamps, not the
        // whole list.
        for (Map.Entry<FLayer, ArrayList<Long>> entry : layerTimes.entrySet()) {
            FLayer l = entry.getKey();
            if (l == null) {
                continue;
            }
            ArrayList<Long> times = entry.getValue();
            // A null result moves on to the next group, as when a video yields no frames or a
            // canvas has no drawer.
            Bitmap[] bitmaps = null;

            if (l instanceof FVideoLayer) {
                FVideoLayer videoLayer = (FVideoLayer) l;
                bitmaps = BitmapUtil.extractFrames(context, videoLayer.getMediaPath(), times);
                if (bitmaps != null) {
                    for (int i = 0; i < bitmaps.length; i++) {
                        if (bitmaps[i] != null) {
                            bitmaps[i] = ImageUtil.fixRotationFromVideo(videoLayer.getMediaPath(), bitmaps[i]);
                        }
                    }
                }
            } else if (l instanceof FImageLayer) {
                FImageLayer imageLayer = (FImageLayer) l;
                Bitmap bitmap = BitmapUtil.decodeBitmapFile(imageLayer.getMediaPath());
                if (bitmap != null) {
                    bitmap = ImageUtil.fixRotationFromExif(imageLayer.getMediaPath(), bitmap);
                }
                // Every slot holds the same decoded bitmap, because one image file serves all its
                // timestamps.
                bitmaps = new Bitmap[times.size()];
                for (int i = 0; i < bitmaps.length; i++) {
                    bitmaps[i] = bitmap;
                }
            } else if (l instanceof FCanvasLayer) {
                FCanvasLayer canvasLayer = (FCanvasLayer) l;
                FCanvasDrawer drawer = canvasLayer.getCanvasDrawer();
                if (drawer != null) {
                    bitmaps = new Bitmap[times.size()];
                    for (int i = 0; i < times.size(); i++) {
                        bitmaps[i] = drawer.getSnapshot(times.get(i), canvasLayer.getTimelineFrom(), canvasLayer.getTimelineTo());
                    }
                }
            }

            if (bitmaps != null) {
                if (w != -1 && h != -1) {
                    for (int i = 0; i < bitmaps.length; i++) {
                        // Each slot is cropped separately, so the image case makes one crop per
                        // timestamp from the shared bitmap.
                        bitmaps[i] = ImageUtil.cropCenter(bitmaps[i], w, h);
                    }
                }
                return bitmaps;
            }
        }
        return null;
    }

    /**
     * Renders the frame at {@code currentTime} through a {@link FrameGrabber}.
     */
    public static Bitmap renderLayerFrame(FCompositionLayer layerRoot, Context context, long currentTime, int previewWidth, int previewHeight) {
        // A new FrameGrabber is built for each call; nothing is kept between frames.
        return new FrameGrabber(layerRoot, context, currentTime, previewWidth, previewHeight).grab();
    }
}
