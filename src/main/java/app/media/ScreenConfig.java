package app.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.editor.log.DisplayUtil;
import app.permission.ImageSaver;

/**
 * The timeline's shared scale and track colours. One thumbnail, itemSize px wide, stands for
 * zoomTime seconds; the zoom is held statically, so every timeline view reads the same value.
 */
public class ScreenConfig {

    // Side of one timeline thumbnail: the pixels that zoomTime seconds take.
    public static final int itemSize = DisplayUtil.dpToPx(50);
    public static final int thumbHeight = itemSize;
    // Height of one row of the sticker, text and effect tracks.
    public static final int levelHeight = DisplayUtil.dpToPx(32);
    public static final int lineMargin = DisplayUtil.dpToPx(2);
    public static final int barHeight = DisplayUtil.dpToPx(48);
    public static final int screenWidth = DisplayUtil.getScreenWidth();
    // Longer side of a cover snapshot.
    public static final int coverSize = 400;

    // Seconds: the ending caption, a still cover, and the zoom a short timeline keeps at least.
    public static final float endingDuration = 3f;
    public static final float defaultCoverSeconds = 3f;
    // A clip's default length; the video cover sits at two thirds of it.
    public static final float defaultDuration = 6f;
    public static final float minMaxScale = 1f;
    public static final float defaultVolume = 1f;

    public static final int stickerColor = 0xFFF5A623;
    public static final int textColor = 0xFF4A90E2;
    public static final int DEFAULT_EFFECT_COLOR = 0xFF9B59B6;
    public static final int DEFAULT_GRAFFITI_COLOR = 0xFF27AE60;
    public static final int COLOR_COLLAGE = 0xFF16A085;
    public static final int FILTER_STYLE = 0xFFE67E22;
    public static final int ADJUST_STYLE = 0xFF7F8C8D;
    public static final int DEFAULT_GRAFFITI_LEVEL = 0;
    // Mosaic blocks (watermark removal apart) and audio tracks: 33 recordings, the rest music and sounds.
    public static final int mosaicColor = 0xFF2C3E50;
    public static final int watermarkColor = 0xFFC0392B;
    public static final int topLevel = 0;
    public static final int COLOR_33 = 0xFFE74C3C;
    public static final int COLOR_DEFAULT = 0xFF3498DB;
    public static final int TEXT_COLOR_HIGHLIGHT = 0xFFFFFFFF;
    public static final int TEXT_COLOR_DEFAULT = 0xB3FFFFFF;

    // Seconds one thumbnail stands for, and the most a timeline may be zoomed out to.
    public static float zoomTime = 1f;
    public static float maxZoomTime = 10f;

    public static void setZoomTime(float seconds) {
        zoomTime = seconds;
    }

    public static void setMaxZoomTime(float seconds) {
        maxZoomTime = seconds;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return ImageSaver.drawableToBitmap(drawable);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        return ImageSaver.drawableToBitmap(drawable, width, height);
    }
}
