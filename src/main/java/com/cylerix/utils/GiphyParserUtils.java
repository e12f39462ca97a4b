/*
 * Fills a StickerMode's StickerParserInfo with bounds, timed frames and a time range so the
 * sticker can be laid out and animated. A single PNG gets one frame lasting 3000 ms. For a GIF
 * sticker folder, PNG frames are first extracted from the cached GIF if the folder is empty, then
 * sorted and spaced evenly over the GIF's duration. Both setup methods centre the sticker at
 * anchor (0.5, 0.5) and size its bounds against the static design size, which setDesignSize
 * changes for all later calls.
 */
package com.cylerix.utils;

import android.graphics.RectF;

import com.cylerix.core.models.media.FrameInfo;
import com.cylerix.core.models.media.TimeArray;
import com.cylerix.core.parser.models.StickerParserInfo;
import app.util.DigestUtils;
import com.cylerix.model.StickerMode;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.permission.ImageSaver;
import app.share.SafeParser;
import app.media.PathUtils;
import app.editor.log.UiLogger;

import pl.droidsonroids.gif.GifDrawable;

public class GiphyParserUtils {
    public enum STYPE {
        sub, special
    }

    public static double designWidth = 640;
    public static double designHeight = 640;

    static public void setupPngSticker(String path, StickerMode stickerInfo) {
        StickerParserInfo info = stickerInfo.getStickerParserInfo();
        if (info == null) {
            info = new StickerParserInfo();
            stickerInfo.setStickerParserInfo(info);
        }
        stickerInfo.type = 1;
        info.flipped = false;
        info.visible = false;
        info.anchor[0] = 0.5f;
        info.anchor[1] = 0.5f;
        info.width = stickerInfo.width;
        info.height = stickerInfo.height;

        File temp = new File(path);
        // Bounds are fractions of the design size centred on the anchor. A 320x160 sticker on the
        // default 640x640 design starts at (0.25, 0.375) and ends at (0.75, 0.625).
        float start_x = (float) (info.anchor[0] - info.width / 2.0 / designWidth);
        float start_y = (float) (info.anchor[1] - info.height / 2.0 / designHeight);
        RectF rect = new RectF(start_x,
                start_y,
                (float) ((0.0 + info.width) / designWidth) + start_x,
                start_y + (float) ((0.0 + info.height) / designHeight));
        info.bounds = rect;
        // A missing file or another extension leaves frames unchanged, but the 0–3000 time range
        // and layer are still set.
        if (temp.exists() && PathUtils.getExtension(temp.getAbsolutePath()).equals(".png")) {
            FrameInfo frameInfo = new FrameInfo();
            frameInfo.time = 3000;
            frameInfo.path = temp.getAbsolutePath();
            info.frames.add(frameInfo);
        }

        TimeArray timeArray = new TimeArray(0, 3000);
        info.times.add(timeArray);
        info.layer = 3000;
        info.updateFrameLayout();
    }

    static public void setupGifSticker(String path, StickerMode stickerInfo, int duration) {
        // Unlike the PNG path, this always replaces the parser info with a new one.
        StickerParserInfo info = new StickerParserInfo();
        info.width = stickerInfo.width;
        info.height = stickerInfo.height;
        stickerInfo.setStickerParserInfo(info);
        stickerInfo.type = 1;
        info.flipped = false;
        info.anchor[0] = 0.5f;
        info.anchor[1] = 0.5f;

        File temp = new File(path);
        float start_x = (float) (info.anchor[0] - info.width / 2.0 / designWidth);
        float start_y = (float) (info.anchor[1] - info.height / 2.0 / designHeight);
        RectF rect = new RectF(start_x,
                start_y,
                (float) ((0.0 + info.width) / designWidth) + start_x,
                start_y + (float) ((0.0 + info.height) / designHeight));
        info.bounds = rect;
        boolean exist = temp.exists();
        // path is treated as a folder. If it is absent, the sticker keeps its bounds but gets no
        // frames or times.
        if (!exist) {
            return;
        }

        File[] listFiles = temp.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.contains(".nomedia");
            }
        });

        String url = stickerInfo.url;
        // Frames are extracted only when the folder holds nothing but .nomedia files. The GIF is
        // read from the cache path derived from the sticker URL, and its own duration replaces the
        // argument.
        if (exist && (listFiles == null || listFiles.length == 0)) {
            try {
                GifDrawable gif = new GifDrawable(PathUtils.getCacheDir(url) + "/" + DigestUtils.md5String(url) + ".gif");
                int allFrames = gif.getNumberOfFrames();
                duration = gif.getDuration();
                // keep about 40 frames at most
                int per = allFrames / 40;
                for (int i = 0; i < allFrames; i++) {
                    if (allFrames > 40) {
                        if (i % per == 0) {
                            ImageSaver.saveBitmapWithFlag(gif.seekToFrameAndGet(i), path + "/" + i + ".png", true);
                        }
                    } else {
                        ImageSaver.saveBitmapWithFlag(gif.seekToFrameAndGet(i), path + "/" + i + ".png", true);
                    }
                }
                gif.recycle();
                // Listed again so the newly written PNGs are included.
                listFiles = temp.listFiles((dir, name) -> !name.contains(".nomedia"));
            } catch (Exception e) {
                UiLogger.logError("onGifItemDownloaded " + e.getMessage());
            }
        }

        List<File> list = Arrays.asList(listFiles);
        // Sorts by the numeric value of the name without .png, so 10.png follows 9.png rather than
        // 1.png.
        Collections.sort(list, (o1, o2) -> {
            long le = SafeParser.toInt(o1.getName().replace(".png", "")) - SafeParser.toInt(o2.getName().replace(".png", ""));
            if (le > 0) {
                return 1;
            } else if (le == 0) {
                return 0;
            }
            return -1;
        });

        if (exist && list != null && list.size() > 0) {
            // Frames are spread evenly. 2000 ms over 50 files gives 40 ms each, with file i at
            // 40*i. A zero duration falls back to 100 ms per file.
            int length = duration == 0 ? 100 : duration / list.size();
            for (int i = 0, len = list.size(); i < len; i++) {
                if (PathUtils.getExtension(list.get(i).getAbsolutePath()).equals(".png")) {
                    int time = length * i;
                    UiLogger.logLink("getGifStyleInfo " + time);
                    FrameInfo frameInfo = new FrameInfo();
                    frameInfo.time = time;
                    frameInfo.path = list.get(i).getAbsolutePath();
                    info.frames.add(frameInfo);
                }
            }

            TimeArray timeArray = new TimeArray(0, duration);
            info.times.add(timeArray);
            // The layer is the total frame span, for example 50 files at 40 ms gives 2000.
            info.layer = list.size() * length;
            info.updateFrameLayout();
        }
    }

    /**
     * Static and shared, so it changes the bounds of every later setup call.
     */
    static public void setDesignSize(double width, double height) {
        designWidth = width;
        designHeight = height;
    }
}
