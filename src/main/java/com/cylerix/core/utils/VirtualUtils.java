/*
 * Static helpers for the editing layer. They start audio extraction and video compression jobs
 * that report through CommonListener, and measure timeline length across nested composition layers
 * and music layers. They also find the visual layer at a given time, read video metadata and EXIF
 * rotation, size output frames and parse JSON colours. The MediaEditor jobs set the shared
 * SnapshotHandler.snapshotEnabled flag to true while running and reset it in both completion
 * callbacks. They post every listener call to the activity's UI thread.
 */
package com.cylerix.core.utils;

import android.app.Activity;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.codec.SnapshotHandler;
import com.cylerix.core.listener.CommonListener;
import com.cylerix.core.listener.ExportListener;
import com.cylerix.core.models.ExportConfig;
import com.cylerix.core.models.Size;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.media.VideoInfo;
import com.cylerix.core.models.type.MediaType;
import com.syvitia.video.framework.api.layer.FCanvasLayer;
import com.syvitia.video.framework.api.layer.FCompositionLayer;
import com.syvitia.video.framework.api.layer.FImageLayer;
import com.syvitia.video.framework.api.layer.FLayer;
import com.syvitia.video.framework.api.layer.FMusicLayer;
import com.syvitia.video.framework.api.layer.FVideoLayer;
import com.syvitia.video.premiere.api.layer.ETransitionLayer;
import com.syvitia.video.premiere.api.utils.GifDecoderUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ffmpeg.MediaEditor;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

import org.json.JSONArray;
import org.json.JSONException;

public class VirtualUtils {

    /**
     * Log tag used by the methods here and returned by getTag.
     */
    public static String TAG = "VirtualUtils";

    /**
     * Without a listener or an activity it returns silently, since results could not be delivered.
     * A missing input reports onError(-1) without onStart. The length passed on is toMs - fromMs,
     * so 2000 to 5000 gives 3000 ms.
     */
    public static void clipAudio(final Activity activity, String inputPath, final String outputPath, long fromMs, long toMs, final CommonListener listener) {
        if (listener == null || activity == null) {
            return;
        }
        if(!FileUtils2.pathExists(inputPath)){
            listener.onError(-1, "file not exists");
            return;
        }
        listener.onStart();
        long duration = toMs - fromMs;
        UiLogger.logDebug(TAG, "Mp4ToMP3 start:" + fromMs + " durationMs:" + duration);
        // Set before the task starts and cleared only in onSuccess and onFailure, so the flag
        // stays true for the whole run.
        SnapshotHandler.snapshotEnabled = true;
        MediaEditor.Companion.extractAudio(inputPath, outputPath, fromMs, duration, new MediaEditor.TaskCallback() {
            @Override
            public void onSuccess() {
                SnapshotHandler.snapshotEnabled = false;
                // Listener calls are posted through runOnUiThread, so listener code may update
                // views.
                activity.runOnUiThread(() -> {
                    listener.onSuccess();
                });
            }

            @Override
            public void onFailure() {
                SnapshotHandler.snapshotEnabled = false;
                activity.runOnUiThread(() -> {
                    listener.onError(-1, "");
                });
            }

            @Override
            public void onProgress(float progress) {
                activity.runOnUiThread(() -> {
                    // MediaEditor reports a fraction, which is scaled to a percentage: 0.25
                    // becomes 25.
                    listener.onProgress(progress * 100);
                });
            }
        });
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 获取总的时长
     */
    public static long getTotalDuration(FCompositionLayer mCompLayer, ArrayList<FMusicLayer> musics, FLayer exLayer) {
        // The composition pass runs first, and its result seeds the music pass, so music can only
        // lengthen the total. The layer whose id matches exLayer is ignored in both passes. A null
        // composition gives 0.
        if (mCompLayer == null) {
            return 0;
        }
        long totalMs = getMaxTimelineTo(mCompLayer, 0, exLayer);
        if (musics == null || musics.size() == 0) {
            //无配乐
            return totalMs;
        }
        totalMs = getMusicMaxTimelineTo(musics, totalMs, exLayer);
        return totalMs;
    }

    /**
     * 获取总的时长
     */
    public static long getMaxTimelineTo(FCompositionLayer compLayer, long total, FLayer exLayer) {
        // Keeps a running maximum in total and recurses into nested compositions, which count
        // through their children rather than their own end time. Transition layers and the layer
        // with exLayer's id are skipped. With total 0 and layers ending at 4000 and 6500, the
        // result is 6500.
        ArrayList<FLayer> compLayers = compLayer.getLayers();
        int len = compLayers.size();
        for (int i = 0; i < len; i ++) {
            FLayer layer = compLayers.get(i);
            if (layer instanceof FCompositionLayer) {
                total = getMaxTimelineTo((FCompositionLayer) layer, total, exLayer);
            } else if (exLayer != null && exLayer.getId() == layer.getId()) {
                // 排除指定的layer
            } else if (layer instanceof ETransitionLayer) {
                // 转场不算时长
            } else {
                long max = layer.getTimelineTo();
                total = Math.max(max, total);
            }
        }
        return total;
    }

    /**
     * 获取影响总时间的配乐最后时间
     */
    public static long getMusicMaxTimelineTo(ArrayList<FMusicLayer> musics, long total, FLayer exLayer) {
        // Takes the same running maximum over a flat list of music layers, so the result never
        // falls below the total passed in. For example, a total of 6500 and music ending at 8000
        // gives 8000.
        int len = musics.size();
        for (int i = 0; i < len; i ++) {
            FMusicLayer layer = musics.get(i);
            if (exLayer != null && exLayer.getId() == layer.getId()) {
                // 排除指定的layer
            } else {
                long max = layer.getTimelineTo();
                total = Math.max(max, total);
            }
        }
        return total;
    }

    /**
     * 压缩视频并导出
     */
    public static VirtualVideo compressVideo(Activity activity, String inputPath, String outputPath, int maxSize, int minSize, float bitrate, int fps, CommonListener listener) {
        // Does nothing and returns null without a listener. A missing activity or input reports
        // onError with code 1, unlike the -1 used elsewhere.
        if (listener == null) {
            return null;
        }
        if (activity == null || !FileUtils2.pathExists(inputPath)) {
            listener.onError(1, "");
            return null;
        }
        // Builds a one-scene project that holds the input as video media, then exports it with the
        // config below.
        VirtualVideo video = new VirtualVideo();
        Scene scene = new Scene();
        scene.importMedia(inputPath, MediaType.MEDIA_VIDEO_TYPE);
        video.addScene(scene);

        ExportConfig config = new ExportConfig();
        // The long side is the larger of the two values, and the ratio is maxSize/minSize. For
        // example, 1280 and 720 give a long side of 1280 with a ratio near 1.78. If maxSize is the
        // smaller value, the ratio drops below 1.
        config.setSizeByRatio(Math.max(maxSize, minSize), maxSize * 1.0f / minSize);
        config.setFrameRate(fps);
        // The bitrate argument is in megabits per second: 2.5 becomes 2,500,000.
        config.setBitrate((int) (bitrate * 1000 * 1000));
        video.export(activity, outputPath, config, new ExportListener() {

            @Override
            public void onExportEnd(int result, int taskId, String s) {
                // A result of 0 means success; any other code is reported as onError(-1).
                if (result == 0) {
                    listener.onSuccess();
                } else {
                    listener.onError(-1, "");
                }
            }

            @Override
            public void onExportStart() {
                listener.onStart();
            }

            @Override
            public void onExporting(int progress, int max) {
                UiLogger.logDebug(getTag(), "compressVideo onExporting " + progress);
                // Progress is forwarded unscaled, unlike the MediaEditor jobs, and max is ignored.
                listener.onProgress(progress);
            }
        });
        // The VirtualVideo is returned while the export may still be running.
        return video;
    }

    public static Music createMusic(String path) {
        return new Music(path);
    }

    // 获取给定时间的视频或图片层
    public static FLayer findLayerAt(FCompositionLayer cLayer, long timeMs) {
        // Searches depth-first in list order and returns the first match, including one inside a
        // nested composition. Only video, image and canvas layers count. The range is half-open,
        // so a layer spanning 0–3000 matches 2999 but not 3000. If nothing matches, the result is
        // null.
        ArrayList<FLayer> layers = cLayer.getLayers();
        int len = layers.size();
        for (int i = 0; i < len; i ++) {
            FLayer layer = layers.get(i);
            if (layer instanceof FCompositionLayer) {
                FLayer subLayer = findLayerAt((FCompositionLayer) layer, timeMs);
                if (subLayer != null) {
                    return subLayer;
                }
            } else if (layer instanceof FVideoLayer
                    || layer instanceof FImageLayer
                    || layer instanceof FCanvasLayer) {
                if (timeMs >= layer.getTimelineFrom() && timeMs < layer.getTimelineTo()) {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * 获取视频总时长
     */
    public static int getVideoDuration(String videopath) {
        // Returns milliseconds, or 0 on any failure such as missing or unparsable metadata.
        // release is attempted in every case.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        long videoLength = 0;
        try {
            media.setDataSource(videopath);
            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoLength = Long.parseLong(duration);
            // When the reported duration is 0, it is estimated from the file size and the bitrate
            // in bits per second. For example, 1,000,000 bytes at 800,000 gives 10,000 ms. A
            // bitrate of 0 throws and ends in the catch, which returns 0.
            if (videoLength == 0) {
                String bitRate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                videoLength = (new File(videopath).length()) * 8 * 1000 / Long.parseLong(bitRate);
            }
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
        return (int) videoLength;

    }

    /**
     * Every field must parse, so any missing key throws and yields a default VideoInfo. The
     * duration uses the same size-and-bitrate fallback as getVideoDuration.
     */
    public static VideoInfo getVideoInfo(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            String s_videoWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String s_videoHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotationStr = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String bitRate = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            int videoWidth = Integer.parseInt(s_videoWidth);
            int videoHeight = Integer.parseInt(s_videoHeight);
            int rotation = Integer.parseInt(rotationStr);
            long videoLength = Long.parseLong(duration);
            long bitrate = Long.parseLong(bitRate);
            if (videoLength == 0) {
                videoLength = (new File(videoPath).length()) * 8 * 1000 / bitrate;
            }

            VideoInfo vi = new VideoInfo(videoWidth, videoHeight, (int) videoLength, rotation, bitrate);
            UiLogger.logDebug(TAG, vi.toString());
            return vi;
        } catch (Exception e) {
            return new VideoInfo();
        } finally {
            try {
                media.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Changes size in place, using its current width as the reference. For a positive imageScale
     * above 1, the width stays and the height becomes width/scale: 1080 at 1.5 gives 1080x720. At
     * 1 or below, the width is scaled and the height takes the old width: 1080 at 0.75 gives
     * 810x1080.
     */
    public static void fitSize(List<Scene> scenes, Float imageScale, Size size) {
        if (imageScale > 0) {
            if (imageScale > 1) {
                size.setSize(size.getWidth(), (int) (size.getWidth() / imageScale));
            }  else {
                size.setSize((int) (size.getWidth() * imageScale), size.getWidth());
            }
        } else {
            // Otherwise it follows the aspect of the first scene's first media object. A 1920x1080
            // source with width 1080 gives 1080x607, and portrait sources fix the height to the
            // old width. An empty scene list leaves size unchanged.
            if (scenes.size() > 0) {
                MediaObject mediaObject = scenes.get(0).firstMediaObject();
                int width = mediaObject.getWidth();
                int height = mediaObject.getHeight();
                if (width > height) {
                    size.setSize(size.getWidth(), (int) (size.getWidth() * height * 1.0f / width));
                } else {
                    size.setSize((int) (size.getWidth() * width * 1.0f / height), size.getWidth());
                }
            }
        }
    }

    /**
     * Same guards, flag handling and UI-thread posting as clipAudio, but it runs transcodeVideo
     * over the whole input into path.
     */
    public static void extractAudio(Activity activity, String inputPath, String path, CommonListener listener) {
        if (listener == null || activity == null) {
            return;
        }
        if(!FileUtils2.pathExists(inputPath)){
            listener.onError(-1, "file not exists");
            return;
        }
        listener.onStart();
        SnapshotHandler.snapshotEnabled = true;
        MediaEditor.Companion.transcodeVideo(inputPath, path, new MediaEditor.TaskCallback() {
            @Override
            public void onSuccess() {
                SnapshotHandler.snapshotEnabled = false;
                activity.runOnUiThread(() -> {
                    listener.onSuccess();
                });
            }

            @Override
            public void onFailure() {
                SnapshotHandler.snapshotEnabled = false;
                activity.runOnUiThread(() -> {
                    listener.onError(-1, "");
                });
            }

            @Override
            public void onProgress(float progress) {
                activity.runOnUiThread(() -> {
                    listener.onProgress(progress * 100);
                });
            }
        });
    }

    /**
     * With four entries, the first three are RGB and the fourth is alpha as a fraction scaled to
     * 0–255, so [255,0,0,0.5] gives alpha 127. Three entries give an opaque colour, and components
     * are truncated from doubles. Null input, other lengths or a JSON error fall back to
     * Color.GREEN.
     */
    public static int parseColor(JSONArray jsonArray) {
        try {
            if (jsonArray != null) {
                if (jsonArray.length() == 4) {
                    return Color.argb((int)(jsonArray.getDouble(3)*255),
                            (int)jsonArray.getDouble(0),  (int)jsonArray.getDouble(1),  (int)jsonArray.getDouble(2));
                } else if (jsonArray.length() == 3) {
                    return Color.rgb((int)jsonArray.getDouble(0),  (int)jsonArray.getDouble(1),  (int)jsonArray.getDouble(2));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Color.GREEN;
    }

    public static void convertGif(String path, String outPath) {
        // The parser runs only when path does not exist or when new File(path).list() has at most
        // one entry; otherwise nothing happens.
        if (!FileUtils2.pathExists(path) || new File(path).list().length <= 1) {
            GifDecoderUtils.parserGif(path, outPath);
        }
    }

    /**
     * 获取照片的旋转角度
     * @param filePath 照片所在路径
     * @return 角度
     */
    public static int getExifRotation(final String filePath) {
        // Maps the three rotation orientations to degrees. Any other orientation, including
        // mirrored ones, and any read failure leave the result at 0.
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) { //将方向值换算为角度
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException ex) {
        }
        return rotation;
    }
}
