/*
 * Mutable description of a sticker, with its size, frame list and timing. updateFrameLayout must
 * run after frames and width/height are filled: it fixes height to the first frame's aspect ratio
 * and derives the frame interval.
 */
package com.cylerix.core.parser.models;

import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.cylerix.core.models.media.FrameInfo;
import com.cylerix.core.models.media.TimeArray;

import java.util.ArrayList;

public class StickerParserInfo {
    public String name;
    public int type;
    public double width;
    public double height;
    public String resourcePath;
    public String text;
    public ArrayList<FrameInfo> frames = new ArrayList<>();
    public ArrayList<TimeArray> times = new ArrayList<>();
    public int frameInterval = 100;
    public boolean visible;
    public int layer;
    public RectF bounds;
    public float alpha;
    public float rotation;
    public float[] anchor = {0.5f, 0.5f};
    public double timeOffset = -1;
    public boolean flipped;

    public void updateFrameLayout() {
        if (frames.size() > 0) {
            // inJustDecodeBounds makes BitmapFactory read only the image size, not its pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frames.get(0).path, options);
            int picWidth = options.outWidth;
            int picHeight = options.outHeight;
            // Width is kept and height is recomputed: a 200x200 sticker with a 400x200 first frame
            // gives picRatio 2.0 and height 100.
            double ratio = width / height;
            double picRatio = (1.0f * picWidth) / picHeight;
            if (ratio != picRatio) {
                height = width / picRatio;
            }
        }

        if (frames != null && frames.size() >= 2) {
            // The interval is the time gap between the first two frames; with fewer than two
            // frames it falls back to 100.
            frameInterval = frames.get(1).time - frames.get(0).time;
        } else {
            frameInterval = 100;
        }
    }

    public boolean hasTimeOffset() {
        return timeOffset != -1;
    }
}
