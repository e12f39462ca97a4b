/*
 * Draws one caption described by an ECaptionObject onto a Canvas, in one of three forms: plain
 * text layouts, multi-pass "flower" text, or text over a background image that is either scaled or
 * stretched as a nine-patch. draw is the entry point. In edit mode it reloads the paints from the
 * caption object, refits the font size and renders into a fresh cache bitmap; outside edit mode it
 * picks the animated-bitmap, bubble or mixture path. The font-sizing helpers write the chosen size
 * back to captionObject.mFontSize and copy it into the fill, stroke and shadow paints, and several
 * steps also write mTextRect and change the shared show rect. drawLayouts is the common step that
 * turns the text into StaticLayouts at layoutWidth, so layoutWidth, the paints and mTextRect must
 * be set before it runs.
 */
package com.syvitia.video.premiere.api.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.syvitia.video.premiere.api.model.caption.ECaptionAnimation;
import com.syvitia.video.premiere.api.model.caption.ECaptionObject;
import com.syvitia.video.premiere.api.utils.CaptionUtils;
import com.syvitia.video.premiere.utils.NinePatchUtils;

import java.io.File;

/**
 * 字幕的绘制
 */
public class CaptionView {

    private final String tag = "CaptionView";
    /**
     * Separator for hard line breaks; the text is split on it, and splitLines handles a trailing
     * one specially.
     */
    private final String newline = "\n";
    /**
     * Width and height of captionObject.minWidthBaseText, measured at the initial or current font
     * size. The width is the lower bound for layoutWidth in updateScaleAndRect and the fallback
     * text width for empty text, and a width of 0 makes initFontSize measure again.
     */
    private float initTextWidth = 0;
    private float initTextHeight = 0;
    /**
     * Source of every style and geometry value; methods here also write back mFontSize, mTextRect
     * and the init-font flag.
     */
    public ECaptionObject captionObject;
    /**
     * Typeface loaded from mFontPath by loadTypeface; refreshPaints sets it to null when no font
     * path is given.
     */
    private Typeface typeface = null;

    /**
     * Fill, stroke and shadow paints draw normal text; whenever a font size is fitted, all three
     * get the same size.
     */
    public TextPaint strokePaint;
    public TextPaint fillPaint;
    public TextPaint shadowPaint;
    /**
     * Drawn with only in drawFlowerText, which resets it between passes; refreshPaints also resets
     * it.
     */
    public TextPaint textPaint;
    /**
     * Last flower gradient built; it is kept between calls, so when no orientation or colors are
     * given the earlier gradient is still applied.
     */
    private LinearGradient gradient;

    /**
     * Rebuilt by drawLayouts on each non-flower draw; strokeLayout is null when strokeWidth is 0,
     * and shadowLayout is rebuilt only while mIsShadow is set.
     */
    private StaticLayout textLayout = null;
    private StaticLayout strokeLayout = null;
    private StaticLayout shadowLayout = null;

    /**
     * Offscreen image of the caption, created by several paths; drawBitmapCaption reuses it as
     * long as it is non-null instead of rendering again.
     */
    private Bitmap cacheBitmap;
    /**
     * Carries the animation alpha for drawBitmapCaption.
     */
    private final Paint bitmapPaint = new Paint();
    /**
     * Points at captionObject.mShowRect and is reassigned on each draw, so writing its fields (as
     * createStretchedCanvas does) changes the caption object's rect too.
     */
    public RectF showRect;
    public Layout.Alignment alignment;
    /**
     * Width in pixels given to each StaticLayout; the text wraps at it.
     */
    private float layoutWidth = 0;
    private final SparseArray<Float> lineWidths = new SparseArray<>();
    /**
     * Background color for the caption rect and the cache bitmap, taken from mBGColor.
     */
    public Paint bgPaint;
    public String text;
    /**
     * A value of 0 means no stroke layout is built.
     */
    public float strokeWidth;
    /**
     * Shadow offset applied to both x and y; it is also the shadow stroke width when the shadow
     * color is transparent.
     */
    public float shadowWidth;

    /**
     * All four paints share the same flags. refreshPaints copies the text, alignment, typeface and
     * colors from the caption object, then updateTextSize gives the three normal-text paints the
     * stored font size.
     */
    public CaptionView(ECaptionObject captionObject) {
        this.captionObject = captionObject;
        fillPaint = new TextPaint(TextPaint.SUBPIXEL_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.FILTER_BITMAP_FLAG);
        strokePaint = new TextPaint(TextPaint.SUBPIXEL_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.FILTER_BITMAP_FLAG);
        shadowPaint = new TextPaint(TextPaint.SUBPIXEL_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.FILTER_BITMAP_FLAG);
        textPaint = new TextPaint(TextPaint.SUBPIXEL_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG | TextPaint.FILTER_BITMAP_FLAG);
        bgPaint = new Paint();
        refreshPaints();
        updateTextSize();
    }

    /**
     * Copies mFontSize into the three normal-text paints; textPaint gets its size in resetPaint
     * instead.
     */
    private void updateTextSize() {
        float fSize = captionObject.mFontSize;
        fillPaint.setTextSize(fSize);
        shadowPaint.setTextSize(captionObject.mFontSize);
        strokePaint.setTextSize(captionObject.mFontSize);
    }

    /**
     * Bubble path outside edit mode. preTranslate followed by preRotate rotates the canvas about
     * mCenterPoint with the origin at that point, so the background rect and the cache bitmap are
     * centred on it, half the show rect on each side. When a background image exists, the text
     * goes into its bitmap through bgCanvas; otherwise it is drawn straight onto the canvas.
     */
    private void drawRotatedBubble(Canvas canvas) {
        Canvas bgCanvas = createCaptionCanvas();
        float degrees = captionObject.getRotateCaption();
        Matrix matrix = new Matrix();

        PointF pointF = captionObject.mCenterPoint;
        matrix.preTranslate(pointF.x, pointF.y);
        matrix.preRotate(degrees);

        canvas.concat(matrix);
        float showRectCenterY = showRect.height() / 2;
        float showRectCenterX = showRect.width() / 2;
        RectF textRect = new RectF(-showRectCenterX, -showRectCenterY, showRectCenterX, showRectCenterY);
        canvas.drawRect(textRect, bgPaint);

        drawLayouts(canvas, bgCanvas);
        // Drawn with its top-left at (-w/2, -h/2), so the bitmap sits centred on the rotated
        // origin.
        if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
            canvas.drawBitmap(cacheBitmap, textRect.left, textRect.top, null);
        }
    }

    /**
     * Decodes the image and scales it, without filtering, to exactly the show rect's size, so the
     * aspect ratio is not kept. The scaled image is painted over the background color in a new
     * cache bitmap, and both the decoded and the scaled bitmaps are recycled once drawn, since
     * only cacheBitmap is kept.
     */
    private Canvas loadBackgroundCanvas(String bgPath) {
        Bitmap bgImage = BitmapFactory.decodeFile(bgPath);
        // A show rect less than one whole pixel wide or high cannot back a bitmap, so nothing is
        // built.
        if (isEmptyRectF(showRect)) {
            return null;
        }
        cacheBitmap = Bitmap.createBitmap((int) showRect.width(), (int) showRect.height(), Bitmap.Config.ARGB_8888);
        Canvas bgcanvas = new Canvas(cacheBitmap);
        bgcanvas.drawColor(bgPaint.getColor());
        Bitmap bmp = Bitmap.createScaledBitmap(bgImage, (int) showRect.width(), (int) showRect.height(), false);
        bgcanvas.drawBitmap(bmp, 0, 0, null);
        bgImage.recycle();
        bmp.recycle();
        int bgHeight = cacheBitmap.getHeight();
        int bgWidth = cacheBitmap.getWidth();
        // mTextRectF holds fractions of the background. For example, a 400×200 bitmap with
        // fractions (0.1, 0.2, 0.9, 0.8) gives a text rect of (40, 40, 360, 160) and a layoutWidth
        // of 320, and the font is then refitted for that rect.
        RectF textRectF = captionObject.mTextRectF;
        float left = textRectF.left * bgWidth;
        float top = textRectF.top * bgHeight;
        float right = textRectF.right * bgWidth;
        float bottom = textRectF.bottom * bgHeight;
        RectF textRect = new RectF(left, top, right, bottom);
        captionObject.mTextRect = textRect;
        layoutWidth = textRect.width();
        updateFontSizeByMode();
        return bgcanvas;
    }

    /**
     * Fits a font size to a share of rectHeight for minWithText and applies it. Empty text returns
     * an empty rect and leaves the font size as it is.
     */
    private RectF measureTextRect(float rectHeight, String minWithText) {
        RectF textRect = new RectF();
        if (TextUtils.isEmpty(minWithText)) {
            return textRect;
        }
        //文本长度框的高
        float textHeight = rectHeight * captionObject.mTextRectF.height();
        // The height passed is rectHeight times the fractional height of the text rect; for
        // example, 150 × 0.6 gives 90 px. The same RectF handed to getFontSizeByHeight is
        // returned, and callers read its width as the text's measured width.
        int minSize = CaptionUtils.getFontSizeByHeight(textHeight, captionObject.defaultMaxFontSize, minWithText,
                textRect, typeface);
        String info = "best size " + minSize;
        // The fitted size becomes the caption's size and is copied into the fill, stroke and
        // shadow paints, so a call changes the font even when a caller only wants a width.
        captionObject.mFontSize = minSize;
        fillPaint.setTextSize(minSize);
        strokePaint.setTextSize(minSize);
        shadowPaint.setTextSize(minSize);
        return textRect;
    }

    /**
     * Returns the number of hard lines and the line with the most characters, and fills lineWidths
     * with frame widths for every line except the last. Single-line text clears the cache and
     * returns a count of 1 with the whole text.
     */
    private Pair<Integer, String> splitLines(int bgWidth, float rectHeight) {
        int maxStrLine = 0;
        String maxStr = text;
        // String.split drops trailing empty strings, so a placeholder 'e' is added after a
        // trailing newline; "ab\n" becomes "ab\ne" and counts as two lines.
        if (maxStr.endsWith(newline)) {
            maxStr = maxStr.substring(0, maxStr.length() - 1) + newline + 'e';
        }
        int realLineNum = 1;
        int lineNum = 1;
        if (text.contains(newline)) {
            String[] hardLines = maxStr.split(newline);
            lineNum = realLineNum = hardLines.length;
            // When the line count is no larger than the number of cached entries, the entry with
            // the highest key is dropped, since SparseArray keeps its keys sorted; one entry at
            // most goes per call.
            if (realLineNum <= lineWidths.size()) {
                lineWidths.removeAt(lineWidths.size() - 1);
            }
            for (int i = 0; i < realLineNum; i++) {
                String line = hardLines[i];
                int index = lineWidths.indexOfKey(i + 1);
                // Lines already cached are not measured again, and the last line is never stored
                // here; buildNinePatch handles it.
                if (index < 0 && i != lineNum - 1) {
                    float lastLineWidth = 0;
                    // lineWidths.get(i) is the running maximum for the lines before this one (0
                    // for the first line), so each new entry is at least as large as the one
                    // before it.
                    Float lineWidth = lineWidths.get(i);
                    if (null != lineWidth) {
                        lastLineWidth = lineWidth;
                    }
                    if (TextUtils.isEmpty(line)) {
                        // An empty line takes the current text rect width, so mTextRect must
                        // already be set.
                        lineWidth = captionObject.mTextRect.width();
                        lineWidths.put(i + 1, Math.max(lastLineWidth, lineWidth));
                    } else {
                        // Measuring sets the shared font size as a side effect, using the height
                        // divided over lineNum - 1 lines.
                        RectF rect = measureTextRect(rectHeight / (lineNum - 1), line);
                        RectF textRectF = captionObject.mTextRectF;//百分比
                        // Frame width is the left margin plus the right margin plus the text
                        // width, capped at the parent width. For example, with bgWidth 300,
                        // fractions 0.1 and 0.9 and a 200 px text, the result is 30 + 30 + 200 =
                        // 260.
                        float totalWidth = textRectF.left * bgWidth + (1 - textRectF.right) * bgWidth + rect.width();
                        float maxWidthParent = captionObject.scaleParentSize.x;
                        if (totalWidth > maxWidthParent) {
                            totalWidth = maxWidthParent;
                        }
                        lineWidths.put(i + 1, Math.max(lastLineWidth, totalWidth));
                    }
                }
                // The strict comparison keeps the first of several equally long lines.
                if (maxStrLine < line.length()) {
                    maxStrLine = line.length();
                    maxStr = line;
                }
            }
        } else {//单行
            lineWidths.clear();
        }
        return new Pair<>(realLineNum, maxStr);
    }

    /**
     * Single-line mode: asks getFontSizeByWidth for a size from layoutWidth, defaultMaxFontSize
     * and the whole text, then applies it to the caption and the three normal-text paints.
     */
    private void fitWidthFontSize() {
        int maxSize = CaptionUtils.getFontSizeByWidth(layoutWidth, captionObject.defaultMaxFontSize, text, typeface);
        captionObject.mFontSize = maxSize;
        fillPaint.setTextSize(maxSize);
        strokePaint.setTextSize(maxSize);
        shadowPaint.setTextSize(maxSize);
    }

    /**
     * On the first call for a caption (init flag unset), fits the font to minWidthBaseText and
     * records the measured size. On later calls, if the init width was cleared, it measures the
     * base text again at the current size without changing that size. In both cases
     * updateScaleAndRect then resizes the layout and the show rect.
     */
    private void initFontSize(float bgHeight) {
        RectF rect;
        if (!captionObject.isInitFontSize()) {
            rect = measureTextRect(bgHeight, captionObject.minWidthBaseText);
            initTextWidth = rect.width();
            initTextHeight = rect.height();
            captionObject.setInitFontSize(true);
        } else if (initTextWidth == 0) {
            rect = measureBaseTextRect();
            initTextHeight = rect.height();
            initTextWidth = rect.width();
        }
        updateScaleAndRect();
    }

    /**
     * Draws the bubble background and text without rotation; drawBitmapCaption uses it to fill the
     * cache when there is none. The rect is centred on the current origin; with a background image
     * the text lands in cacheBitmap, otherwise on the display canvas.
     */
    private void drawRectAndText(Canvas canvas) {
        Canvas bgCanvas = createCaptionCanvas();
        float showRectCenterY = showRect.height() / 2;
        float showRectCenterX = showRect.width() / 2;
        RectF textRect = new RectF(-showRectCenterX, -showRectCenterY, showRectCenterX, showRectCenterY);
        canvas.drawRect(textRect, bgPaint);
        drawLayouts(canvas, bgCanvas);
    }

    /**
     * With no text canvas, the layouts are drawn on the display canvas. The translate puts the
     * layout origin at the text rect's top-left, and every later pass relies on that.
     */
    private void drawLayouts(Canvas canvas, Canvas textcanvas) {
        RectF textRect = captionObject.mTextRect;
        if (null == textcanvas) {
            textcanvas = canvas;
        }
        textcanvas.translate(textRect.left, textRect.top);
        if (captionObject.mFlower) {
            drawFlowerText(textcanvas);
        } else {
            // Layouts are rebuilt on each call from the current text, paints and layoutWidth; a
            // zero stroke width leaves no stroke layout.
            if (strokeWidth != 0) {
                strokeLayout = new StaticLayout(text, strokePaint, (int) layoutWidth, alignment, 1f, 0f, false);
            } else {
                strokeLayout = null;
            }
            if (captionObject.mIsShadow) {
                shadowLayout = new StaticLayout(text, shadowPaint, (int) layoutWidth, alignment, 1f, 0f, false);
            }
            textLayout = new StaticLayout(text, fillPaint, (int) layoutWidth, alignment, 1f, 0f, false);
            StaticLayout firstLayout = textLayout;
            // Bubble text stays at the top of the text rect, while other text is centred
            // vertically.
            if (!captionObject.mBubble) {
                centerLayoutVertically(firstLayout, textcanvas);
            }
            drawShadowAndLayouts(textcanvas);
        }
    }

    /**
     * The canvas is already at textRect.top, so the offset is centerY - height/2 - top. For
     * example, a rect from 40 to 160 and a 60 px layout give 100 - 30 - 40 = 30, which places the
     * text at 70..130.
     */
    private void centerLayoutVertically(StaticLayout layout, Canvas textcanvas) {
        textcanvas.translate(0, captionObject.mTextRect.centerY() - (layout.getHeight() / 2f) - captionObject.mTextRect.top);
    }

    /**
     * Returns a paint to the caption's typeface and size and removes its mask filter and shader.
     * Style, color and stroke width are left unchanged, so callers set them after each reset. A
     * font loaded through loadTypeface is also stored in the typeface field.
     */
    private void resetPaint(TextPaint paint) {
        Typeface typeface = null;
        String fontPath = captionObject.mFontPath;
        if (!TextUtils.isEmpty(fontPath)) {
            typeface = loadTypeface(fontPath);
        }
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(captionObject.mFontSize);
        paint.setMaskFilter(null);
        paint.setShader(null);
    }

    private boolean isEmptyRect(Rect rect) {
        if (rect == null) {
            return true;
        }
        return rect.width() <= 0 || rect.height() <= 0;
    }

    /**
     * Width and height are truncated to int, as createBitmap would see them, so a side of 0.5 px
     * counts as empty.
     */
    private boolean isEmptyRectF(RectF rect) {
        if (rect == null) {
            return true;
        }
        return ((int) rect.width()) <= 0 || ((int) rect.height()) <= 0;
    }

    /**
     * Returns a canvas over a new cacheBitmap that holds the background image, or null when no
     * background path is set or the file is missing; mStretch chooses a nine-patch over a plain
     * scaled image.
     */
    private Canvas createCaptionCanvas() {
        String bgPath = captionObject.mBgPath;
        if (TextUtils.isEmpty(bgPath)) {
            return null;
        }
        if (!new File(bgPath).exists()) {
            return null;
        }
        return captionObject.mStretch ? createStretchedCanvas(bgPath) : loadBackgroundCanvas(bgPath);
    }

    /**
     * The field is replaced only when the file exists and loads; otherwise the previously loaded
     * typeface, or null, is returned. Load errors are printed and swallowed.
     */
    private Typeface loadTypeface(String typefacePath) {
        if (new File(typefacePath).exists()) {
            try {
                typeface = Typeface.createFromFile(typefacePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return typeface;
    }

    /**
     * Animation path. The cache bitmap is rendered only when it is absent, so later frames, and
     * frames after an edit that left a bitmap behind, reuse it; only the transforms and the alpha
     * change.
     */
    private void drawBitmapCaption(Canvas canvas) {
        if (cacheBitmap == null) {
            if (captionObject.mBubble) {
                drawRectAndText(canvas);
            } else {
                renderTextBitmap(canvas);
            }
        }

        // Canvas calls act on the drawing in reverse order: the bitmap is rotated first, then
        // scaled by mScale about the show-rect centre, then moved by translatePointF.
        PointF translatePointF = captionObject.translatePointF;
        canvas.translate(translatePointF.x, translatePointF.y);
        float scale = captionObject.mScale;
        canvas.scale(scale, scale, showRect.centerX(), showRect.centerY());
        int alpha = captionObject.animAlpha;
        bitmapPaint.setAlpha(alpha);
        canvas.rotate(captionObject.getRotateCaption(), showRect.centerX(), showRect.centerY());
        Rect expandRect = captionObject.mExpandRect;
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            // A non-empty expand rect crops its own width off the right of the bitmap and fits the
            // rest between showRect.left and expandRect.left. For example, a 400 px bitmap with a
            // 100 px expand rect draws source columns 0..300. The rect is then cleared, so the
            // crop lasts one frame.
            if (expandRect != null && (expandRect.height() != 0 || expandRect.width() != 0)) {
                Rect rect = new Rect(0, 0, cacheBitmap.getWidth() - expandRect.width(), cacheBitmap.getHeight());
                RectF showRectF = new RectF(this.showRect.left, this.showRect.top, expandRect.left, this.showRect.bottom);
                canvas.drawBitmap(cacheBitmap, rect, showRectF, bitmapPaint);
                captionObject.setExpandRect(null);
            } else {
                canvas.drawBitmap(cacheBitmap, showRect.left, showRect.top, bitmapPaint);
            }
        }
    }

    /**
     * Builds the nine-patch, makes a cache bitmap of its size and re-centres the show rect
     * horizontally on mCenterPoint; for example, centre x 500 and a 300 px patch give left 350 and
     * right 650. Because showRect is the caption object's own rect, this resizes the caption
     * itself. layoutWidth comes from the text rect that buildNinePatch has just set.
     */
    private Canvas createStretchedCanvas(String bgPath) {
        NinePatchDrawable patch = buildNinePatch(bgPath);
        Rect bounds = patch.getBounds();
        if (isEmptyRect(bounds)) {
            return null;
        }
        cacheBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        PointF pointF = captionObject.mCenterPoint;
        showRect.left = pointF.x - bounds.width() / 2f;
        showRect.right = pointF.x + bounds.width() / 2f;
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        layoutWidth = captionObject.mTextRect.width();
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.drawColor(bgPaint.getColor());
        patch.draw(canvas);
        return canvas;
    }

    /**
     * Single-line captions are fitted by width; others are fitted by the text rect's width and
     * height.
     */
    private void updateFontSizeByMode() {
        if (captionObject.mSingleLine) {
            fitWidthFontSize();
        } else {
            updateInnerScaleFontSize();
        }
    }

    /**
     * 为 bitamp 缓存图渲染文字
     *
     * @param displayCanvas
     */
    private void renderTextBitmap(Canvas displayCanvas) {
        if (isEmptyRectF(showRect)) {
            return;
        }
        int width = (int) showRect.width();
        int height = (int) showRect.height();
        // The bitmap matches the show rect in whole pixels. It is cleared, filled with the
        // background color, and the layouts are drawn into it rather than onto displayCanvas.
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        String logInfo = showRect.toString();
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        Canvas textcanvas = new Canvas(cacheBitmap);
        int bgColor = bgPaint.getColor();
        textcanvas.drawColor(bgColor);
        drawLayouts(displayCanvas, textcanvas);
    }

    /**
     * Measures the base text at the current font size with a throwaway Paint, leaving the shared
     * paints and mFontSize untouched. The height is descent minus ascent; for example, ascent -28
     * and descent 7 give 35.
     */
    private RectF measureBaseTextRect() {
        RectF rectF = new RectF();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(captionObject.mFontSize);

        float textHeight = paint.descent() - paint.ascent();
        rectF.right = paint.measureText(captionObject.minWidthBaseText);
        rectF.bottom = textHeight;
        return rectF;
    }

    /**
     * Scales the background to the show rect's height, then sizes the text rect and the nine-patch
     * width from the caption text. It returns a drawable whose bounds give the final caption
     * width, and its measuring calls change the font size and mTextRect along the way.
     */
    private NinePatchDrawable buildNinePatch(String bgPath) {
        Bitmap oldBitmap = BitmapFactory.decodeFile(bgPath);
        Context context = captionObject.context;
        RectF parentRect = captionObject.mShowRect;
        Resources res = context.getResources();
        int bmpHeight = oldBitmap.getHeight();
        int bmpWidth = oldBitmap.getWidth();
        float disPlayHeight = parentRect.height();
        //缩放
        float ratio = bmpHeight / (bmpWidth * 1.0f);
        int newWidth = (int) (disPlayHeight / ratio);
        int newHeight = (int) disPlayHeight;
        Bitmap newBm = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
        RectF nineRect = captionObject.mNinePitchF;
        oldBitmap.recycle();
        RectF textRectF = captionObject.mTextRectF;
        PointF parentPoint = captionObject.scaleParentSize;

        // margin is the left and right margins added together, as fractions; frameRemain is the
        // widest text that fits in the parent beside those margins. For example, fractions 0.1 and
        // 0.9, newWidth 300 and a parent width of 1000 give 0.2 and 1000 - 60 = 940.
        float margin = textRectF.left + 1 - textRectF.right;
        float frameRemain = (parentPoint.x - margin * newWidth);
        boolean singleLine = captionObject.mSingleLine;
        // Also fills lineWidths and can change the font size.
        Pair<Integer, String> linePair = splitLines(newWidth, disPlayHeight);
        int realLineNum = linePair.first;
        String maxStr = linePair.second;
        int index = text.lastIndexOf(newline);
        RectF textRect;
        float displayWidth = parentPoint.x;
        // With no hard break, the text is measured as one line at the full height.
        if (-1 == index) {
            textRect = measureTextRect(disPlayHeight, text);
            //单行 或换行 刚好铺满
            if (singleLine || !(textRect.width() > frameRemain)) {
                // Empty text measures 0 wide, so the text area takes initTextWidth, starting at
                // the left margin.
                if (0 == textRect.width()) {
                    float left = textRectF.left * newWidth;
                    float top = textRectF.top * disPlayHeight;
                    displayWidth = initTextWidth;
                    float right2 = left + displayWidth;
                    float bottom = textRectF.bottom * disPlayHeight;
                    textRect = new RectF(left, top, right2, bottom);
                } else {
                    // The frame hugs the text: with 30 px margins on both sides and a 200 px text,
                    // displayWidth is 260 and the text rect runs from 30 to 230.
                    displayWidth = (textRectF.left * newWidth + (1 - textRectF.right) * newWidth + textRect.width());
                    float left = (textRectF.left * newWidth);
                    float top = (textRectF.top * disPlayHeight);
                    float right2 = displayWidth - (1 - textRectF.right) * newWidth;
                    float bottom = (textRectF.bottom * disPlayHeight);
                    textRect = new RectF(left, top, right2, bottom);
                }
                captionObject.mTextRect = textRect;
            } else {
                //超过框框，换行（不超过总的显示框框）
                displayWidth = parentPoint.x;
                // Text too wide for the parent wraps inside a frame as wide as the parent, and the
                // font is refitted to that rect.
                float left = (textRectF.left * newWidth);
                float top = (textRectF.top * disPlayHeight);
                float right2 = displayWidth - (1 - textRectF.right) * newWidth;
                float bottom = (textRectF.bottom * disPlayHeight);
                textRect = new RectF(left, top, right2, bottom);
                captionObject.mTextRect = textRect;
                updateInnerScaleFontSize();
            }
        } else {
            //优先换行
            String substring = text.substring(index + 1);
            Float aFloat = lineWidths.get(realLineNum - 1);
            if (aFloat != null) {
                displayWidth = aFloat;
            } else {
                displayWidth = 0;
            }
            //文本框还可以继续增长
            if (substring.length() >= maxStr.length()) {
                // When the last line has at least as many characters as the longest line, it can
                // widen the frame, so it is measured at the height of one line out of realLineNum.
                RectF rect = measureTextRect(disPlayHeight / (realLineNum), substring);
                //如果单行的长度已经比输入长度要大，那就直接横向换行，否则横向增长
                if (!singleLine && rect.width() > frameRemain) {
                    displayWidth = parentPoint.x;
                    float left = (textRectF.left * newWidth);
                    float top = (textRectF.top * disPlayHeight);
                    float right2 = displayWidth - (1 - textRectF.right) * newWidth;
                    float bottom = (textRectF.bottom * disPlayHeight);
                    textRect = new RectF(left, top, right2, bottom);
                    captionObject.mTextRect = textRect;
                    updateInnerScaleFontSize();
                } else {
                    float textWidth = (textRectF.left * newWidth + (1 - textRectF.right) * newWidth + rect.width());
                    //文本区域更小的时候 动态改成文本长
                    if (!(displayWidth >= textWidth)) {
                        displayWidth = textWidth;
                    }
                    float left = (textRectF.left * newWidth);
                    float top = (textRectF.top * disPlayHeight);
                    float right2 = displayWidth - (1 - textRectF.right) * newWidth;
                    float bottom = (textRectF.bottom * disPlayHeight);
                    textRect = new RectF(left, top, right2, bottom);
                    captionObject.mTextRect = textRect;
                }
            } else {
                //新文本太短，直接强制控制，防止越过总的边界
                float left = (textRectF.left * newWidth);
                float v = left + (1 - textRectF.right) * newWidth;
                if (v > displayWidth) {
                    displayWidth = initTextWidth;
                    float top = (textRectF.top * disPlayHeight);
                    float right2 = left + displayWidth;
                    float bottom = (textRectF.bottom * disPlayHeight);
                    textRect = new RectF(left, top, right2, bottom);
                } else {
                    float top = (textRectF.top * disPlayHeight);
                    float right2 = displayWidth - (1 - textRectF.right) * newWidth;
                    float bottom = (textRectF.bottom * disPlayHeight);
                    textRect = new RectF((textRectF.left * newWidth), top, right2, bottom);
                }
                captionObject.mTextRect = textRect;
                updateInnerScaleFontSize();
            }
        }
        // The stretch region comes from mNinePitchF fractions of the scaled image; the bounds set
        // the drawn width to displayWidth, truncated, and the height to the full scaled height.
        NinePatchDrawable drawable = NinePatchUtils.createNinePatchDrawable(res, newBm, (int) (nineRect.top * disPlayHeight), (int) (nineRect.left * newWidth), (int) (disPlayHeight * nineRect.bottom), (int) (nineRect.right * newWidth), "any");
        drawable.setBounds(new Rect(0, 0, (int) displayWidth, newHeight));
        return drawable;
    }

    /**
     * Flower text is drawn from four kinds of pass over the same text, each after resetPaint: an
     * outer outline, optional stacked background copies, a middle stroke and the final fill. Later
     * passes cover earlier ones.
     */
    private void drawFlowerText(Canvas canvas) {
        resetPaint(textPaint);
        RectF textRect = captionObject.mTextRect;
        int[] flowerTextColor = captionObject.mFlowerTextColor;
        Bitmap bitmap = captionObject.mBitmap;
        // mixColor is set when a bitmap or any non-transparent gradient color will fill the text;
        // it selects a heavier, filled middle stroke.
        boolean mixColor = false;
        if (bitmap != null) {
            mixColor = true;
        } else if (flowerTextColor != null) {
            for (int color : flowerTextColor) {
                if (color != Color.TRANSPARENT) {
                    mixColor = true;
                    break;
                }
            }
        }
        //花字渐变
        float textSize = captionObject.mFontSize;
        int outLineColor = captionObject.mOutermostColor;
        //最外框
        if (outLineColor != Color.TRANSPARENT) {
            // For example, a 40 px font gives a blur radius of 2 with a 10 px outline, or an 8 px
            // outline without blur.
            if (captionObject.mBlurMask) {
                float radius = textSize / 20.0f;
                BlurMaskFilter maskFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
                textPaint.setMaskFilter(maskFilter);
                textPaint.setStrokeWidth(textSize / 4);
            } else {
                textPaint.setStrokeWidth(textSize / 5);
            }
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(outLineColor);
            StaticLayout firstLayout = new StaticLayout(text, textPaint, (int) layoutWidth, alignment, 1f, 0f, false);
            firstLayout.draw(canvas);
        }
        resetPaint(textPaint);
        //中框
        int strokeColor = captionObject.mCenterColor;
        if (captionObject.mBackground) {//背景样式描边
            //背景 底图
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setStrokeWidth(2);
            float[] distances = captionObject.mBgDistance;
            if (distances == null) {
                distances = new float[]{0, 0};
            }
            // Copies are offset by multiples of distances × textSize/2 and drawn from the farthest
            // (i = mBgNum) inward, so nearer copies overlap the ones behind them. With distances
            // {0.1, 0.1} at 40 px the step is 2 px, so three copies sit at 6, 4 and 2 px; null
            // distances stack every copy on the text.
            float translateX = distances[0] * textSize / 2.0f;
            float translateY = distances[1] * textSize / 2.0f;
            for (int i = captionObject.mBgNum, j = i; i > 0; i--) {
                // save and restore stop each copy's offset from adding to the next one.
                canvas.save();
                resetPaint(textPaint);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.translate(translateX * i, translateY * i);
                int bgBorderColor = captionObject.mBgStrokeColor;
                if (bgBorderColor != Color.TRANSPARENT) {
                    if (strokeColor != Color.TRANSPARENT) {
                        textPaint.setStrokeWidth(textSize / 12);
                    } else {
                        textPaint.setStrokeWidth(4);
                    }
                    textPaint.setColor(bgBorderColor);
                    StaticLayout firstLayout = new StaticLayout(text, textPaint, (int) layoutWidth, alignment, 1f, 0f, false);
                    firstLayout.draw(canvas);
                }
                //背景图
                textPaint.setStrokeWidth(2);
                int bgColor = captionObject.mBgColor;
                textPaint.setColor(bgColor);
                StaticLayout firstLayout = new StaticLayout(text, textPaint, (int) layoutWidth, alignment, 1f, 0f, false);
                firstLayout.draw(canvas);
                canvas.restore();
            }
        }
        resetPaint(textPaint);
        if (strokeColor != Color.TRANSPARENT) {
            // With a fill image or gradient, the middle layer is a filled stroke of textSize/12;
            // otherwise it is an outline of textSize/40. At 40 px that is about 3.3 px or 1 px.
            if (mixColor) {
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setStrokeWidth(textSize / 12);
            } else {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(textSize / 40);
            }
            textPaint.setColor(strokeColor);
            StaticLayout firstLayout = new StaticLayout(text, textPaint, (int) layoutWidth, alignment, 1f, 0f, false);
            firstLayout.draw(canvas);
        }
        resetPaint(textPaint);
        textPaint.setMaskFilter(null);
        textPaint.setStrokeWidth(2);
        if (bitmap != null) {
            // MIRROR tiling repeats the image, flipped, when the text is larger than the bitmap.
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            textPaint.setShader(bitmapShader);
        } else {
            ECaptionObject.FlowerLinearGradientOrientation orientation = captionObject.flowerLinearGradientOrientation;
            int[] textColor = captionObject.mFlowerTextColor;
            float[] flowerPosition = captionObject.mPosition;
            // Two colors with no positions get stops at 0 and 1; in other cases mPosition is
            // passed as is, and a null array makes LinearGradient space the colors evenly.
            if (flowerPosition == null && textColor != null && textColor.length == 2) {
                flowerPosition = new float[]{0f, 1f};
            }
            // Gradient endpoints use textRect coordinates: LR runs across the vertical centre, TB
            // runs down the horizontal centre, and the two diagonals run corner to corner.
            if (textColor != null && orientation != null) {
                switch (orientation) {
                    case LR:
                        gradient = new LinearGradient(textRect.left, textRect.centerY(), textRect.right, textRect.centerY(), textColor, flowerPosition, Shader.TileMode.CLAMP);
                        break;
                    case TB:
                        gradient = new LinearGradient(textRect.centerX(), textRect.top, textRect.centerX(), textRect.bottom, textColor, flowerPosition, Shader.TileMode.CLAMP);
                        break;
                    case LT_RB:
                        gradient = new LinearGradient(textRect.left, textRect.top, textRect.right, textRect.bottom, textColor, flowerPosition, Shader.TileMode.CLAMP);
                        break;
                    case LB_RT:
                        gradient = new LinearGradient(textRect.left, textRect.bottom, textRect.right, textRect.top, textColor, flowerPosition, Shader.TileMode.CLAMP);
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + orientation);
                }
            }
            if (gradient != null) {
                textPaint.setShader(gradient);
            }
        }
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        StaticLayout layout = new StaticLayout(text, textPaint, (int) layoutWidth, alignment, 1f, 0f, false);
        layout.draw(canvas);
    }

    /**
     * 更新内框缩放字体大小
     */
    private void updateInnerScaleFontSize() {
        // Refits the font to the current mTextRect width and height, using initTextWidth as the
        // width when isTextEmpty reports true. The result replaces mFontSize and the sizes of the
        // three normal-text paints.
        RectF textRect = captionObject.mTextRect;
        //获取新区间，重新计算文字缩放大小
        int bestSize = CaptionUtils.getFontSizeByHeight(isTextEmpty() ? initTextWidth : textRect.width(), textRect.height(), captionObject.defaultMaxFontSize, text, alignment, typeface);
        captionObject.mFontSize = bestSize;
        fillPaint.setTextSize(bestSize);
        strokePaint.setTextSize(bestSize);
        shadowPaint.setTextSize(bestSize);
        String info = "innerScale text size " + bestSize;
    }

    /**
     * Edit-mode bubble: the same placement as drawRotatedBubble, with the background canvas built
     * again on each edit frame.
     */
    private void drawBubbleOverlay(Canvas canvas) {
        Canvas bgCanvas = createCaptionCanvas();
        float rotation = captionObject.getRotateCaption();
        Matrix matrix = new Matrix();
        PointF pointF = captionObject.mCenterPoint;
        matrix.preTranslate(pointF.x, pointF.y);
        matrix.preRotate(rotation);
        canvas.concat(matrix);
        float halfHeight = showRect.height() / 2;
        float halfWidth = showRect.width() / 2;
        RectF textRect = new RectF(-halfWidth, -halfHeight, halfWidth, halfHeight);
        canvas.drawRect(textRect, bgPaint);
        drawLayouts(canvas, bgCanvas);
        if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
            canvas.drawBitmap(cacheBitmap, textRect.left, textRect.top, null);
        }
    }

    /**
     * layoutWidth never drops below the base text width; for example, a measured 120 px with an
     * initTextWidth of 180 gives 180. The origin scale is read before the show rect changes and is
     * passed to inputTextRefreshOriginRect afterwards.
     */
    private void updateScaleAndRect() {
        float maxWidth = CaptionUtils.getEditTextMaxWidth(text, fillPaint.getTextSize(), captionObject.scaleParentSize.x, typeface);
        layoutWidth = maxWidth < initTextWidth ? initTextWidth : maxWidth;
        float defaultScaleW = captionObject.getOriginScale();
        CaptionUtils.changeShowTextShowRect(fillPaint.getTextSize(), captionObject.mTextRectF, text, layoutWidth, alignment, showRect, initTextHeight, typeface);
        captionObject.updateShowF();
        captionObject.inputTextRefreshOriginRect(defaultScaleW);
        captionObject.onlyUpdateRectText();
    }

    /**
     * The shadow is drawn first, offset by shadowWidth, and the offset is undone with
     * restoreToCount; then the stroke, then the fill on top. drawLayouts must already have built
     * textLayout.
     */
    private void drawShadowAndLayouts(Canvas canvas) {
        if (captionObject.mIsShadow) {
            int count = canvas.save();
            canvas.translate(shadowWidth, shadowWidth);
            if (shadowLayout != null) {
                shadowLayout.draw(canvas);
            }
            canvas.restoreToCount(count);
        }
        if (null != strokeLayout) {
            strokeLayout.draw(canvas);
        }
        textLayout.draw(canvas);
    }

    /**
     * Paints are reloaded from the caption object on each edit frame, so style edits show on the
     * next draw.
     */
    private void drawEditing(Canvas displayCanvas) {
        //加载
        refreshPaints();
        if (captionObject.mBubble) {
            drawBubbleOverlay(displayCanvas);
        } else {//普通的文字
            drawNormalText(displayCanvas);
        }
    }

    /**
     * True only when the text is made of newlines alone, such as "\n\n", because split drops
     * trailing empty strings; "" splits into one empty string and gives false.
     */
    private boolean isTextEmpty() {
        String[] hardLines = text.split(newline);
        return hardLines.length == 0;
    }

    /**
     * Copies the text, alignment, stroke width, shadow width, colors, alpha and typeface from the
     * caption object into the fields and paints; the sizes of the three normal-text paints are set
     * elsewhere. setAlpha comes after setColor because setColor also replaces the alpha.
     */
    private void refreshPaints() {
        Typeface typeface = null;
        String fontPath = captionObject.mFontPath;
        if (!TextUtils.isEmpty(fontPath)) {
            typeface = loadTypeface(captionObject.mFontPath);
        }
        this.typeface = typeface;
        this.strokeWidth = captionObject.mTextStrokeWidth;
        int textColorAlpha = captionObject.mTextColorAlpha;
        this.text = captionObject.text;
        this.alignment = captionObject.getAlignment();

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(captionObject.mTextColor);
        fillPaint.setAlpha(textColorAlpha);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(captionObject.mStrokeColor);
        strokePaint.setAlpha(textColorAlpha);

        strokePaint.setTypeface(typeface);
        fillPaint.setTypeface(typeface);
        //阴影
        this.shadowWidth = captionObject.mShadowWidth;
        int shadowColor = captionObject.mShadowColor;
        boolean textBold = captionObject.mBold;
        shadowPaint.setColor(shadowColor);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Italic slants only the shadow paint here, by -0.3.
        shadowPaint.setTextSkewX(captionObject.mItalic ? -0.3f : 0f);
        shadowPaint.setAlpha(textColorAlpha);
        shadowPaint.setStrokeWidth(textBold ? 1f : 0f);
        // The bold stroke set just above is replaced in both branches. With a shadow color, the
        // shadow stroke matches the text stroke; otherwise it uses shadowWidth and, when not bold,
        // a plain fill.
        if (shadowColor != Color.TRANSPARENT) {
            shadowPaint.setStrokeWidth(textBold ? strokeWidth + 1f : strokeWidth);
        } else {
            shadowPaint.setStrokeWidth(textBold ? shadowWidth + 1f : shadowWidth);
            if (!textBold) {
                shadowPaint.setStyle(Paint.Style.FILL);
            }
        }
        shadowPaint.setTypeface(typeface);
        bgPaint.setColor(captionObject.mBGColor);
        resetPaint(textPaint);
    }

    /**
     * Edit-mode plain text. When isScale is set, the font is refitted to the existing text rect
     * and initTextWidth is cleared, so the next ordinary frame measures the base text again at the
     * new size. Otherwise initFontSize updates the font and the show rect.
     */
    private void drawNormalText(Canvas displayCanvas) {
        float maxHeight = showRect.height();
        String mEditRect = "edit rect " + showRect.toString();
        if (captionObject.isScale) {//缩放
            updateInnerScaleFontSize();
            layoutWidth = captionObject.mTextRect.width();
            captionObject.isScale = false;
            initTextWidth = 0;
        } else {
            initFontSize(maxHeight);
        }
        // The previous cache is recycled before a new one is made; if the show rect has no whole
        // pixel, the method returns and leaves no cache.
        if (null != cacheBitmap) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        int bmpDisPlayWidthTemp = (int) (showRect.width());
        int bmpDisplayHeightTemp = (int) (showRect.height());
        if (bmpDisplayHeightTemp <= 0 || bmpDisPlayWidthTemp <= 0) {
            return;
        }
        cacheBitmap = Bitmap.createBitmap(bmpDisPlayWidthTemp, bmpDisplayHeightTemp, Bitmap.Config.ARGB_8888);
        cacheBitmap.eraseColor(Color.TRANSPARENT);//文字缓存图像透明
        Canvas textcanvas = new Canvas(cacheBitmap);
        int bgColor = bgPaint.getColor();
        textcanvas.drawColor(bgColor);
        // Uses the same centre-and-rotate transform as the bubble path. The text goes into the
        // cache, which is then drawn centred on the origin.
        float rotation = captionObject.getRotateCaption();
        Matrix matrix = new Matrix();
        PointF pointF = captionObject.mCenterPoint;
        matrix.preTranslate(pointF.x, pointF.y);
        matrix.preRotate(rotation);
        displayCanvas.concat(matrix);
        float halfHeight = showRect.height() / 2;
        float halfWidth = showRect.width() / 2;
        drawLayouts(displayCanvas, textcanvas);
        if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
            displayCanvas.drawBitmap(cacheBitmap, -halfWidth, -halfHeight, null);
        }
    }

    /**
     * Animation takes priority over bubble; when neither applies, the mixture path is used.
     */
    private void drawByMode(Canvas displayCanvas) {
        if (captionObject.isAnim) {
            drawBitmapCaption(displayCanvas);
        } else if (captionObject.mBubble) {
            drawRotatedBubble(displayCanvas);
        } else {
            drawMixture(displayCanvas);
        }
    }

    /**
     * Draws straight onto the display canvas: rotation about the show-rect centre, then the
     * background rect, then the text from the show rect's top-left, with no cache bitmap and no
     * background image.
     */
    private void drawMixture(Canvas displayCanvas) {
        float degrees = captionObject.getRotateCaption();
        //设置成为字幕的旋转参数
        if (degrees != 0) {
            displayCanvas.rotate(degrees, showRect.centerX(), showRect.centerY());
        }
        displayCanvas.drawRect(showRect, bgPaint);
        String recText = "mixture rect " + showRect.toString();
        displayCanvas.translate(showRect.left, showRect.top);
        //文本区域
        drawLayouts(displayCanvas, null);
    }

    /**
     * Entry point. showRect is read again on each call, and a parent size of exactly 1×1 or an
     * empty show rect draws nothing.
     */
    public void draw(@NonNull Canvas canvas) {
        this.showRect = captionObject.mShowRect;
        PointF screenPoint = captionObject.getParentSize();
        if (screenPoint.x == 1 && screenPoint.y == 1) {
            return;
        }
        if (showRect.width() <= 0 || showRect.height() <= 0) {
            return;
        }
        boolean isEdit = captionObject.isEdit();
        RectF textRect = captionObject.mTextRect;
        // Everything below transforms the caller's canvas, so the canvas is saved here and
        // restored at the end.
        int restoreId = canvas.save();
        if (isEdit) {//编辑状态
            // In edit mode, layoutWidth is taken from the text rect only while it is still 0.
            if (layoutWidth == 0) {
                layoutWidth = textRect.width();
            }
            drawEditing(canvas);
        } else {
            // The filter turns anti-aliasing and bitmap filtering on for every paint drawn with;
            // it does not clear them.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Zoom animations refit the font to the current text rect on every frame.
            if (captionObject.isAnim && captionObject.mImageAnim.mAnimationType == ECaptionAnimation.ECaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {//获取新区间，重新计算文字缩放大小
                updateInnerScaleFontSize();
            }
            updateTextSize();
            // On each non-edit frame, layoutWidth follows the text rect.
            layoutWidth = textRect.width();
            drawByMode(canvas);
        }
        canvas.restoreToCount(restoreId);
    }


}
