/*
 * A horizontal strip of color swatches that picks a color by tap or drag. reSetColor, run from
 * onLayout, places a drawn rect and a slightly larger hit rect for each color. onDraw paints them,
 * with fixed dark cells and icons in slots 0 to 2 and bitmaps at slot 3 and the last slot. Touches
 * go through onTouchEvent to a GestureDetector: a press moves selectRect to the finger, and a tap,
 * fling or release without scrolling matches it to a hit rect, then reports the color to the
 * listener. setSelectColor and setSelectIndex return a clamped horizontal offset derived from the
 * chosen index.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import app.editor.log.DisplayUtil;
import app.media.ScreenConfig;

public class ColorDragView extends View {
    public Paint fillPaint = new Paint();
    /** 色块的集合 */
    public int[] colors;
    /** 当前选中的色块索引,默认为0 */
    public int selectedIndex = 0;


    /**
     * Outlines the selected slot's hit rect when showSelect is on; its color and 1.5dp width are
     * set in initView.
     */
    public Paint strokePaint = new Paint();
    public int baseWidth = CoreUtils.dpToPxRounded(22);
    public int specialBaseWidth = CoreUtils.dpToPxRounded(32);
    /**
     * swatchWidth and specialSwatchWidth are derived in onLayout from the base widths plus padding
     * on both sides; slots 0 to 2 use the special width.
     */
    public int swatchWidth;
    public int specialSwatchWidth;
    /**
     * Half the display width in pixels, subtracted in setSelectColor and setSelectIndex so the
     * returned offset puts the chosen slot near mid-screen.
     */
    public int centerOffset;
    public int itemHeight = CoreUtils.dpToPxRounded(32);
    public int padding = CoreUtils.dpToPxRounded(0);
    public int gap = CoreUtils.dpToPxRounded(0);
    /**
     * One drawn rect per color; hitRects holds the same rects grown by padding and is what
     * selection and the frame use.
     */
    public Rect[] swatchRects = null;
    public Rect[] hitRects = null;
    /**
     * Probe rect for touch selection: onDown moves its left edge to the finger, and
     * notifySelection snaps it back onto the chosen hit rect.
     */
    public Rect selectRect = new Rect();
    public int cornerRadius = CoreUtils.dpToPxRounded(2);
    public boolean showEmpty = false;
    public boolean showSelect = false;
    public RectF drawRect = new RectF();
    public RectF selectFrame = new RectF();
    public int darkColor = 0;
    public PaintFlagsDrawFilter drawFilter;
    /**
     * Set on press and cleared by finishDrag, so ACTION_UP only ends the drag itself when no tap
     * or fling already did.
     */
    public boolean dragging = false;
    public float touchX = -1;
    /**
     * Set once the detector sees a scroll; while true no slot is chosen and the listener is not
     * called, and ACTION_UP clears it.
     */
    public boolean scrolled = false;
    /**
     * Time of the last accepted ACTION_DOWN, used to drop presses that come within 400 ms of it.
     */
    public long lastTouchTime = 0L;
    public GestureDetector gestureDetector;
    public ColorPicker.IColorListener colorListener;
    public Bitmap emptyIconBitmap;
    public Bitmap pickColorBitmap;
    public Bitmap pickIconBitmap;
    public Bitmap firstBitmap;
    public Bitmap lastBitmap;


    public ColorDragView(Context context) {
        this(context, null, 0);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Icons are tinted and rasterized once here, so onDraw only blits bitmaps.
     */
    public final void initView(Context context) {
        darkColor = Color.parseColor("#24262C");
        Drawable disableDraw = AppCompatResources.getDrawable(context, R.drawable.svg_editor_disable2);
        Drawable wrapDrawable = DrawableCompat.wrap(disableDraw);
        wrapDrawable.mutate();
        DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, R.color.t2));
        emptyIconBitmap = ScreenConfig.drawableToBitmap(disableDraw);

        Drawable pickColorDrawable = AppCompatResources.getDrawable(context, R.drawable.svg_pick_color);
        Drawable wrapDrawable2 = DrawableCompat.wrap(pickColorDrawable);
        wrapDrawable2.mutate();
        DrawableCompat.setTint(wrapDrawable2, ContextCompat.getColor(context, R.color.t1));
        pickColorBitmap = ScreenConfig.drawableToBitmap(pickColorDrawable);

        // The picker icon is rasterized at a fixed 32 by 30 dp, so onDraw draws it at the slot's
        // top-left corner with no offset.
        pickIconBitmap = ScreenConfig.drawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.ic_pickcolor),
                DisplayUtil.dpToPx(32.0f),DisplayUtil.dpToPx(30.0f));

        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.bg_font_first);
        Drawable wrap = DrawableCompat.wrap(drawable);
        wrap.mutate();
        firstBitmap = ScreenConfig.drawableToBitmap(drawable);

        Drawable drawable2 = AppCompatResources.getDrawable(context, R.drawable.bg_font_last);
        Drawable wrap2 = DrawableCompat.wrap(drawable2);
        wrap2.mutate();
        lastBitmap = ScreenConfig.drawableToBitmap(drawable2);

        // colors is still null during construction, so the default list is always installed here.
        if (colors == null || colors.length == 0)
            colors = new int[]{
                    Color.TRANSPARENT, Color.WHITE, -2,
                    Color.parseColor("#000000"), Color.parseColor("#f8f8ff"), Color.parseColor("#cccccc"), Color.parseColor("#999999"), Color.parseColor("#666666"),
                    Color.parseColor("#ffcdd2"), Color.parseColor("#ff8a80"), Color.parseColor("#fe5252"), Color.parseColor("#fe0000"), Color.parseColor("#ff1838"), Color.parseColor("#b61c1c"),
                    Color.parseColor("#ffd9c6"), Color.parseColor("#ffb18b"), Color.parseColor("#fa864b"), Color.parseColor("#ff7101"), Color.parseColor("#ab4a37"),
                    Color.parseColor("#f9f3c3"), Color.parseColor("#fff589"), Color.parseColor("#ffde00"), Color.parseColor("#ffbf17"), Color.parseColor("#ab7433"),
                    Color.parseColor("#ffd9e8"), Color.parseColor("#ffaac1"), Color.parseColor("#ff619c"), Color.parseColor("#fb00ff"), Color.parseColor("#fe287e"), Color.parseColor("#8f1e4a"),
                    Color.parseColor("#e7e2ff"), Color.parseColor("#c5c4fe"), Color.parseColor("#85808e"), Color.parseColor("#9055ff"), Color.parseColor("#42369a"),
                    Color.parseColor("#b7dcf6"), Color.parseColor("#8fc2f4"), Color.parseColor("#479df4"), Color.parseColor("#047afe"), Color.parseColor("#0024ff"), Color.parseColor("#2d5094"),
                    Color.parseColor("#c0f1f5"), Color.parseColor("#96e6ed"), Color.parseColor("#61dce4"), Color.parseColor("#00cce5"), Color.parseColor("#016f88"),
                    Color.parseColor("#d3f1e9"), Color.parseColor("#b6f5cb"), Color.parseColor("#69f0ae"), Color.parseColor("#00e676"), Color.parseColor("#00ff55"), Color.parseColor("#19893f"),
                    Color.parseColor("#e9eac8"), Color.parseColor("#c3cf47"), Color.parseColor("#899523"), Color.parseColor("#517933"), Color.parseColor("#3c5c37"),
                    Color.parseColor("#dad0ce"), Color.parseColor("#b3a6a0"), Color.parseColor("#88776d"), Color.parseColor("#6b5a50"), Color.parseColor("#4a4138"),
                    Color.parseColor("#efd2cc"), Color.parseColor("#d37971"), Color.parseColor("#a64f58"), Color.parseColor("#f0c195"), Color.parseColor("#dd9775"), Color.parseColor("#bb7d56"),
                    Color.parseColor("#e9d8a4"), Color.parseColor("#edc654"), Color.parseColor("#c9a562"), Color.parseColor("#c0c37e"), Color.parseColor("#899b73"),
                    Color.parseColor("#4f6f58"), Color.parseColor("#70a19d"), Color.parseColor("#009488"), Color.parseColor("#277f73"), Color.parseColor("#90c2cd"), Color.parseColor("#70bec2"),
                    Color.parseColor("#177e9d"), Color.parseColor("#a4bdd3"), Color.parseColor("#6b8fc1"), Color.parseColor("#465773"), Color.parseColor("#ceb7c9"), Color.parseColor("#a9a3a8"),
                    Color.parseColor("#7e526d")
            };
        // Allocated once with one rect per color; reSetColor, onDraw and the touch code all index
        // these arrays in step with colors.
        swatchRects = new Rect[colors.length];
        hitRects = new Rect[colors.length];
        for (int i = 0; i < swatchRects.length; i++) {
            swatchRects[i] = new Rect();
            hitRects[i] = new Rect();
        }
        fillPaint.setAntiAlias(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(CoreUtils.dpToPxRounded(1.5f));
        strokePaint.setColor(ContextCompat.getColor(context, R.color.t1));
        // Taken from the display width, not the view width, because the view is measured far wider
        // than the screen.
        centerOffset = CoreUtils.getDisplayMetrics2().widthPixels / 2;
        gestureDetector = new GestureDetector(context, new pressGestureListener());
    }

    /**
     * Falls back to black when no slot is selected, for example after setSelectColor found no
     * match and left the index at -1.
     */
    public int getColor() {
        if (colors != null && selectedIndex >= 0 && colors.length > selectedIndex) {
            return colors[selectedIndex];
        } else return Color.BLACK;
    }

    /**
     * Returns the selected index, not a color.
     */
    public int getSelectColor() {
        return selectedIndex;
    }

    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {

        private pressGestureListener() {
        }

        /**
         * Returning true from onDown keeps the detector reporting the rest of the gesture. Moving
         * selectRect keeps its width, so the later match tests the span from touchX to touchX plus
         * that width.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            ColorDragView.this.scrolled = false;
            ColorDragView.this.dragging = true;
            touchX = e.getX();
            selectRect.offsetTo((int) touchX, selectRect.top);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            touchX = e.getX();
            finishDrag();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            finishDrag();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolled = true;
            return true;
        }
    }

    /**
     * Any gesture end routes here; clearing dragging first stops ACTION_UP from finishing the same
     * drag a second time.
     */
    public final void finishDrag() {
        dragging = false;
        updateSelectedIndex();
    }

    public final void updateSelectedIndex() {
        // Slot 0 is only laid out when showEmpty, so the scan starts at 1 otherwise; a scrolled
        // gesture skips the scan and keeps the old index. The first slot that passes wins. Example
        // with padding 0 and regular 22-px slots at 100–122 and 122–144: a 22-px probe at left 130
        // fails the first slot (152 is not below 144) and matches the second (130 ≥ 111 and 152 <
        // 166).
        for (int i = showEmpty ? 0 : 1; !scrolled && i < swatchRects.length; i++) {
            Rect hitRect = hitRects[i];
            int currentWidth = (i < 3) ? specialSwatchWidth : swatchWidth;
            if ((selectRect.left >= hitRect.left - currentWidth / 2) &&
                    (selectRect.right < hitRect.right + currentWidth)) {
                selectedIndex = i;
                break;
            }
        }
        // Runs even when nothing matched or the gesture scrolled, so the probe always snaps back
        // onto the current selection.
        notifySelection();
    }

    public final void notifySelection() {
        if (selectedIndex < 0) {
            return;
        }
        Rect hitRect = hitRects[selectedIndex];
        // A new copy rather than a reference, so later offsetTo calls in onDown do not move the
        // hit rect.
        selectRect = new Rect(hitRect);
        if (colorListener != null && !scrolled) {
            colorListener.getColor(colors[selectedIndex], selectedIndex);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        int length = swatchRects.length;
        for (int i = 0; i < length; i++) {
            // Slot 0 is drawn only when the empty option is shown, and its stored color is not
            // used; slots 1 and 2 also ignore their stored colors and use darkColor.
            if (i == 0) {
                if (showEmpty) {
                    fillPaint.setColor(darkColor);
                    drawRect.set(swatchRects[i]);
                    canvas.drawRoundRect(drawRect, cornerRadius * 2, cornerRadius * 2, fillPaint);
                }
            } else if (i == 3) {
                // Slots 3 and the last one draw a bitmap at the rect's corner instead of a color
                // fill.
                fillPaint.setColor(colors[i]);
                drawRect.set(swatchRects[i]);
                canvas.drawBitmap(firstBitmap, drawRect.left, drawRect.top, fillPaint);
            } else if (i == length - 1) {
                fillPaint.setColor(colors[i]);
                drawRect.set(swatchRects[i]);
                canvas.drawBitmap(lastBitmap, drawRect.left, drawRect.top, fillPaint);
            } else {
                if (i == 1) {
                    fillPaint.setColor(darkColor);
                } else if (i == 2) {
                    fillPaint.setColor(darkColor);
                } else {
                    fillPaint.setColor(colors[i]);
                }
                drawRect.set(swatchRects[i]);
                // Zero radii make the ordinary color cells square; only the empty cell uses a
                // rounded corner of cornerRadius * 2.
                canvas.drawRoundRect(drawRect, 0, 0, fillPaint);
            }

            // drawRect still holds this slot's rect from the branch above, so the icons are placed
            // relative to it.
            if (i == 0 && showEmpty) {
                canvas.drawBitmap(emptyIconBitmap, drawRect.left + CoreUtils.dpToPxRounded(8.5f), drawRect.top + CoreUtils.dpToPxRounded(7.5f), fillPaint);
            } else if (i == 1) {
                canvas.drawBitmap(pickColorBitmap, drawRect.left + CoreUtils.dpToPxRounded(8.5f), drawRect.top + CoreUtils.dpToPxRounded(7.5f), fillPaint);
            } else if (i == 2) {
                canvas.drawBitmap(pickIconBitmap, drawRect.left,drawRect.top,fillPaint);
            }
        }

        // The range check skips the frame when selectedIndex is -1 after an unmatched
        // setSelectColor.
        if (this.showSelect && (this.selectedIndex >= 0) && (this.selectedIndex < this.swatchRects.length)) {
            this.selectFrame.set(this.hitRects[this.selectedIndex]);
            canvas.drawRoundRect(this.selectFrame, 0, 0, this.strokePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The widths must exist before reSetColor runs, so they are derived here on every layout
        // pass.
        this.swatchWidth = (this.baseWidth + this.padding * 2);
        this.specialSwatchWidth = (this.specialBaseWidth + this.padding * 2);
        reSetColor();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With padding and gap at 0 this is 22dp * colors.length + 61dp, e.g. 86 * 22 + 61 =
        // 1953dp for the default list, where the last slot ends with the empty slot shown.
        int width = (this.baseWidth + this.padding * 4) * this.colors.length + this.padding * 4 +
                this.gap * this.colors.length + DisplayUtil.dpToPx(61.0f);
        // Height is taken from the spec size as given, so the parent decides it.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press within 400 ms of the last accepted one returns false on ACTION_DOWN, so the
            // rest of that gesture is not delivered to this view.
            if (System.currentTimeMillis() - lastTouchTime < 400) {
                return false;
            } else {
                lastTouchTime = System.currentTimeMillis();
            }

        }
        // The detector runs before the ACTION_UP handling, so a tap or fling has already called
        // finishDrag and cleared dragging by the time it is checked.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            if (dragging) {
                touchX = event.getX();
                finishDrag();
            }
            // Reset after finishDrag so a scrolled gesture still ends without picking, and the
            // next press starts clean.
            scrolled = false;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void reSetColor() {
        int length = this.colors.length;
        // Layout starts at 1.5 times padding. Example in dp with padding 0 and the empty slot
        // hidden: slot 1 spans 0–32, slot 2 spans 42–74, slot 3 spans 84–106, and slot 4 starts at
        // 106.
        int offsetX = this.padding + this.padding / 2;
        for (int i = 0; i < length; i++) {
            // When the empty option is hidden, slot 0's rects are not updated here, which is why
            // the selection scan and onDraw skip it.
            if ((i != 0) || (this.showEmpty)) {
                //没有canvas.rotate , width --> baseWidth + padding*2
                int currentWidth = (i < 3) ? this.specialSwatchWidth : this.swatchWidth;
                if (i == 0) {
                    // The empty cell is nudged 1dp right, and the advance below adds the same 1dp.
                    this.swatchRects[i].set(offsetX + CoreUtils.dpToPxRounded(1), this.padding + CoreUtils.dpToPxRounded(2),
                            offsetX + currentWidth + CoreUtils.dpToPxRounded(1), this.itemHeight + this.padding);
                } else if (i == 1 || i == 2 || i == 3) {
                    // Slot 1 sits flush at the start only when the empty cell is hidden; otherwise
                    // it and slots 2 and 3 are shifted 10dp right, and the advance below adds
                    // those 10dp back.
                    if (i == 1 && !this.showEmpty) {
                        this.swatchRects[i].set(offsetX, this.padding + CoreUtils.dpToPxRounded(2), offsetX + currentWidth,
                                this.itemHeight + this.padding);
                    } else {
                        this.swatchRects[i].set(offsetX + CoreUtils.dpToPxRounded(10), this.padding + CoreUtils.dpToPxRounded(2),
                                offsetX + currentWidth + CoreUtils.dpToPxRounded(10), this.itemHeight + this.padding);
                    }
                } else {
                    this.swatchRects[i].set(offsetX, this.padding + CoreUtils.dpToPxRounded(2), offsetX + currentWidth,
                            this.itemHeight + this.padding);
                }

                // Hit rects extend the drawn rect by padding on every side; with padding 0 they
                // are identical.
                this.hitRects[i].set(this.swatchRects[i].left - this.padding, this.swatchRects[i].top - this.padding,
                        this.swatchRects[i].right + this.padding, this.swatchRects[i].bottom + this.padding);

                //带上gap的offsetx
                if (i == 0) {
                    offsetX += currentWidth + this.padding * 2 + this.gap + CoreUtils.dpToPxRounded(1);
                } else if (i == 1 || i == 2 || i == 3) {
                    if (i == 1 && !this.showEmpty) {
                        offsetX += currentWidth + this.padding * 2 + this.gap;
                    } else {
                        offsetX += currentWidth + this.padding * 2 + this.gap + CoreUtils.dpToPxRounded(10);
                    }
                } else {
                    offsetX += currentWidth + this.padding * 2 + this.gap;
                }
            }
        }

        // Clamping keeps the index inside the arrays before it is used, and it also turns a -1
        // left by setSelectColor into 0 on the next layout.
        this.selectedIndex = Math.max(0, Math.min(this.selectedIndex, this.swatchRects.length - 1));
        this.selectRect.set(this.hitRects[this.selectedIndex]);
    }

    public void setColorChangedListener(ColorPicker.IColorListener IColorListener) {
        this.colorListener = IColorListener;
    }

    //显示消除
    public void setIsShowEmp(boolean isShowEmp) {
        // Toggling changes where slots 1 to 3 sit, so the rects are rebuilt and redrawn
        // immediately.
        this.showEmpty = isShowEmp;
        reSetColor();
        invalidate();
    }

    public int setSelectColor(int color) {
        int old = this.selectedIndex;
        this.selectedIndex = -1;
        // Linear search that takes the first slot with an equal ARGB value; no match leaves
        // selectedIndex at -1.
        for (int i = 0; i < this.colors.length; i++) {
            if (this.colors[i] == color) {
                this.selectedIndex = i;
                break;
            }
        }
        invalidate();
        int select = 0;
        if (this.selectedIndex >= 0) {
            // Example with 66-px regular swatches and centerOffset 540: index 10 gives 660 − 540 =
            // 120, and index 5 gives −210, which is clamped to 0. The product uses a single width
            // and ignores the 1dp and 10dp shifts from reSetColor.
            select = this.selectedIndex * ((this.selectedIndex < 3) ? this.specialSwatchWidth : this.swatchWidth) - this.centerOffset;

        } else {
            // With no match the offset is computed from the previous index, while the selection
            // itself stays at -1.
            select = old * ((old < 3) ? this.specialSwatchWidth : this.swatchWidth) - this.centerOffset;

        }

        if (select <= 0) {
            select = 0;
        }
        return select;
    }

    public int setSelectIndex(int index) {
        // The index is stored as given and is not passed to the listener; the same offset formula
        // as in setSelectColor follows.
        this.selectedIndex = index;
        invalidate();
        int select = this.selectedIndex * ((this.selectedIndex < 3) ? this.specialSwatchWidth : this.swatchWidth) - this.centerOffset;
        if (select <= 0) {
            select = 0;
        }
        return select;
    }

    public void setShowSelect(boolean showSelect) {
        // Only the flag is stored, so the frame shows or hides on the next redraw.
        this.showSelect = showSelect;
    }
}
