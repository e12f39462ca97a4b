/*
 * Draws a horizontal strip of color swatches and lets a touch pick one, reporting the choice to a
 * ColorPicker.IColorListener. initView loads the icon bitmaps and the default palette, and sizes
 * itemRects and itemBounds to match the palette. onLayout fixes the item widths and calls
 * reSetColor, which places every swatch, so drawing and hit testing only give meaningful results
 * after layout. Touches pass through onTouchEvent into a GestureDetector whose listener moves
 * selectRect; on a tap or a release, updateSelection snaps to a swatch and fires the listener.
 * setSelectColor and setSelectIndex select a swatch from code and return a horizontal offset
 * clamped at zero.
 */
package com.pelvovik.ui;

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

import com.alvaza.base.lib.utils.CoreUtils;

import base.common.utils.DensityUtils;
import base.widget.bitmap.Config;

/**
 * Indexes 0 to 2 are special slots: 0 is the optional empty swatch, and 1 and 2 are icons on an
 * emptyColor fill. All three use specialItemWidth while later indexes use itemWidth, and index 3
 * and the last index are drawn as bitmaps.
 */
public class ColorDragView extends View {
    public Paint fillPaint = new Paint();//填充画笔
    public int selectedIndex = 0;// 当前选中的颜色索引值
    public Paint strokePaint = new Paint();//边框
    /**
     * Widened by 2 * padding in onLayout to give itemWidth; specialWidthBase below gives
     * specialItemWidth the same way.
     */
    public int defaultWidth = CoreUtils.dpToPixel(22);//颜色块宽
    public int specialWidthBase = CoreUtils.dpToPixel(32);// 颜色块宽
    public int itemHeight = CoreUtils.dpToPixel(32);//颜色块高
    public int padding = CoreUtils.dpToPixel(0);// 内边距
    public int spacing = CoreUtils.dpToPixel(0);// 间距

    /**
     * itemRects holds each drawn swatch, and itemBounds holds the same rect grown by padding,
     * which is used for hit tests and the outline. Both must keep the same length as colors,
     * because every loop indexes all three arrays together.
     */
    public Rect[] itemRects = null;
    public Rect[] itemBounds = null;
    /**
     * 选择的边框
     */
    public Rect selectRect = new Rect();

    public int cornerRadius = CoreUtils.dpToPixel(2);
    public PaintFlagsDrawFilter drawFilter;
    public int[] colors;//颜色数组
    public boolean showEmpty = false;// 无色
    public boolean showSelect = false;// 选择框

    /**
     * Reused on every onDraw call so drawing allocates nothing.
     */
    public RectF tempRect = new RectF();
    public RectF selectRectF = new RectF();
    /**
     * Stays 0 until onLayout runs, so a reSetColor call before the first layout produces rects
     * that have no width.
     */
    public int itemWidth;
    public int specialItemWidth;
    public int emptyColor = 0;
    public ColorPicker.IColorListener colorListener;

    /**
     * Drawn on slot 0 only when showEmpty is set; colorPickIcon goes on slot 1 and pickIcon on
     * slot 2.
     */
    public Bitmap disableIcon;

    public Bitmap pickIcon;

    public Bitmap colorPickIcon;

    public ColorDragView(Context context) {
        this(context, null);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public Bitmap firstBackground;

    public Bitmap lastBackground;

    /**
     * Runs from the constructor, before any layout, so it only prepares bitmaps, paints and empty
     * rects.
     */
    public final void initView(Context context) {

        emptyColor = Color.parseColor("#24262C");


        Drawable disable = AppCompatResources.getDrawable(context, com.pelvovik.R.drawable.svg_editor_disable2);
        // The drawable is mutated before tinting so the tint does not spread to other drawables
        // loaded from the same resource.
        Drawable disableWrap = DrawableCompat.wrap(disable);
        disableWrap.mutate();
        DrawableCompat.setTint(disableWrap, ContextCompat.getColor(context, com.pelvovik.R.color.t2));
        disableIcon = Config.drawableToBitmap(disable);


        Drawable colorPick = AppCompatResources.getDrawable(context, com.pelvovik.R.drawable.svg_pick_color);
        Drawable colorPickWrap = DrawableCompat.wrap(colorPick);
        colorPickWrap.mutate();
        DrawableCompat.setTint(colorPickWrap, ContextCompat.getColor(context, com.pelvovik.R.color.t1));
        colorPickIcon = Config.drawableToBitmap(colorPick);

        Drawable pickColor = AppCompatResources.getDrawable(context, com.pelvovik.R.drawable.ic_pickcolor);
        // The 32 × 30 dp size fills a special slot when padding is 0: its width is
        // specialWidthBase (32 dp), and its height is itemHeight minus the 2 dp top inset that
        // reSetColor applies.
        pickIcon = Config.drawableToSizedBitmap(pickColor, DensityUtils.dpToPx(32), DensityUtils.dpToPx(30));

        // These bitmaps replace the fill of index 3 and of the last index in onDraw.
        Drawable first = AppCompatResources.getDrawable(context, com.pelvovik.R.drawable.bg_font_first);
        DrawableCompat.wrap(first).mutate();
        firstBackground = Config.drawableToBitmap(first);

        Drawable last = AppCompatResources.getDrawable(context, com.pelvovik.R.drawable.bg_font_last);
        DrawableCompat.wrap(last).mutate();
        lastBackground = Config.drawableToBitmap(last);

        // On the constructor path the field is still null here, so the default palette is always
        // installed.
        if (colors == null || colors.length == 0) {
            // Index 2 holds -2, which is never painted because onDraw fills that slot with
            // emptyColor. It is still the value passed to the listener when slot 2 is chosen.
            colors = new int[]{
                    Color.TRANSPARENT,
                    Color.WHITE,
                    -2,

                    //黑白灰系
                    Color.parseColor("#000000"),
                    Color.parseColor("#f8f8ff"),
                    Color.parseColor("#cccccc"),
                    Color.parseColor("#999999"),
                    Color.parseColor("#666666"),

                    //红系
                    Color.parseColor("#ffcdd2"),
                    Color.parseColor("#ff8a80"),
                    Color.parseColor("#fe5252"),
                    Color.parseColor("#fe0000"),
                    Color.parseColor("#ff1838"),
                    Color.parseColor("#b61c1c"),

                    //棕系
                    Color.parseColor("#ffd9c6"),
                    Color.parseColor("#ffb18b"),
                    Color.parseColor("#fa864b"),
                    Color.parseColor("#ff7101"),
                    Color.parseColor("#ab4a37"),

                    //黄系
                    Color.parseColor("#f9f3c3"),
                    Color.parseColor("#fff589"),
                    Color.parseColor("#ffde00"),
                    Color.parseColor("#ffbf17"),
                    Color.parseColor("#ab7433"),

                    //紫系
                    Color.parseColor("#ffd9e8"),
                    Color.parseColor("#ffaac1"),
                    Color.parseColor("#ff619c"),
                    Color.parseColor("#fb00ff"),
                    Color.parseColor("#fe287e"),
                    Color.parseColor("#8f1e4a"),

                    //灰紫系
                    Color.parseColor("#e7e2ff"),
                    Color.parseColor("#c5c4fe"),
                    Color.parseColor("#85808e"),
                    Color.parseColor("#9055ff"),
                    Color.parseColor("#42369a"),

                    //蓝系
                    Color.parseColor("#b7dcf6"),
                    Color.parseColor("#8fc2f4"),
                    Color.parseColor("#479df4"),
                    Color.parseColor("#047afe"),
                    Color.parseColor("#0024ff"),
                    Color.parseColor("#2d5094"),

                    //冰蓝系
                    Color.parseColor("#c0f1f5"),
                    Color.parseColor("#96e6ed"),
                    Color.parseColor("#61dce4"),
                    Color.parseColor("#00cce5"),
                    Color.parseColor("#016f88"),

                    //绿系
                    Color.parseColor("#d3f1e9"),
                    Color.parseColor("#b6f5cb"),
                    Color.parseColor("#69f0ae"),
                    Color.parseColor("#00e676"),
                    Color.parseColor("#00ff55"),
                    Color.parseColor("#19893f"),

                    //黄绿系
                    Color.parseColor("#e9eac8"),
                    Color.parseColor("#c3cf47"),
                    Color.parseColor("#899523"),
                    Color.parseColor("#517933"),
                    Color.parseColor("#3c5c37"),

                    // 灰棕系
                    Color.parseColor("#dad0ce"),
                    Color.parseColor("#b3a6a0"),
                    Color.parseColor("#88776d"),
                    Color.parseColor("#6b5a50"),
                    Color.parseColor("#4a4138"),

                    //暖桃系
                    Color.parseColor("#efd2cc"),
                    Color.parseColor("#d37971"),
                    Color.parseColor("#a64f58"),
                    Color.parseColor("#f0c195"),
                    Color.parseColor("#dd9775"),
                    Color.parseColor("#bb7d56"),

                    // 暖黄系
                    Color.parseColor("#e9d8a4"),
                    Color.parseColor("#edc654"),
                    Color.parseColor("#c9a562"),
                    Color.parseColor("#c0c37e"),
                    Color.parseColor("#899b73"),
                    Color.parseColor("#4f6f58"),

                    //绿青系
                    Color.parseColor("#70a19d"), Color.parseColor("#009488"),Color.parseColor("#277f73"),

                    // 蓝绿系
                    Color.parseColor("#90c2cd"), Color.parseColor("#70bec2"), Color.parseColor("#177e9d"),

                    // 蓝灰系
                    Color.parseColor("#a4bdd3"), Color.parseColor("#6b8fc1"), Color.parseColor("#465773"),

                    // 粉紫系
                    Color.parseColor("#ceb7c9"), Color.parseColor("#a9a3a8"), Color.parseColor("#7e526d")


            };
        }

        // A Rect is allocated once per color; reSetColor later only calls set on these objects.
        itemRects = new Rect[colors.length];
        itemBounds = new Rect[colors.length];
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
            itemBounds[i] = new Rect();
        }

        fillPaint.setAntiAlias(true);
        // Applied to the canvas in onDraw, turning on anti-aliasing and bitmap filtering for every
        // swatch and icon.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(CoreUtils.dpToPixel(1.5f));
        strokePaint.setColor(ContextCompat.getColor(context, com.pelvovik.R.color.t1));

        // Half the screen width in pixels, subtracted in setSelectColor and setSelectIndex to
        // center the offset.
        screenHalfWidth = CoreUtils.getMetrics().widthPixels / 2;
        gestureDetector = new GestureDetector(context, new pressGestureListener());
    }

    /**
     * setSelectColor leaves selectedIndex at -1 when no color matches, so the method returns black
     * in that case.
     */
    public int getColor() {
        int color = Color.BLACK;
        // Falls back to black when selectedIndex is outside colors.
        if (colors != null && selectedIndex >= 0 && colors.length > selectedIndex) {
            color = colors[selectedIndex];
        }
        return color;
    }

    /**
     * Returns the selected index, not a color value.
     */
    public int getSelectColor() {
        return selectedIndex;
    }

    public GestureDetector gestureDetector;
    public int screenHalfWidth;

    public class pressGestureListener extends GestureDetector.SimpleOnGestureListener {

        private pressGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            pressing = true;
            touchX = e.getX();
            selectRect.offsetTo((int) touchX, selectRect.top);
            return true;
        }

        /**
         * Once onScroll has set scrolling, endDrag here only clears pressing and leaves the
         * selection alone.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            endDrag();
            return true;
        }

        /**
         * Clearing pressing here stops the ACTION_UP branch in onTouchEvent from running endDrag a
         * second time. onTouchEvent ignores the return value.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            touchX = e.getX();
            endDrag();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Marks the gesture as a drag, so the release neither moves the selection nor calls
            // the listener.
            scrolling = true;
            return true;
        }
    }

    public final void endDrag() {
        pressing = false;
        updateSelection();
    }

    public boolean pressing = false;
    public float touchX = -1;
    public boolean scrolling = false;

    /**
     * With padding 0 and showEmpty false, slot 3 spans 84–106 dp. If the last selection was 22 dp
     * wide and the tap is at 90 dp, selectRect spans 90–112 dp. Slot 1 (0–32 dp) fails because 112
     * ≥ 32 + 32, and slot 2 (42–74 dp) fails because 112 ≥ 74 + 32. Slot 3 passes because 90 ≥ 84
     * − 11 and 112 < 106 + 22, so index 3 is chosen.
     */
    public final void updateSelection() {
        // A drag or fling has scrolled: it moves nothing and reports nothing.
        if (scrolling) {
            return;
        }

        for (int i = 0; i < itemRects.length; i++) {
            if (i == 0 && !showEmpty) {
                continue;
            }
            int width = i < 3 ? specialItemWidth : itemWidth;
            Rect rect = itemBounds[i];
            // An item matches when selectRect starts no more than half an item before it and ends
            // less than one full item past its right edge. The first item that matches wins.
            if (selectRect.left < (rect.left - width / 2) || selectRect.right >= rect.right + width) {
                continue;
            }
            selectedIndex = i;
            break;
        }
        // If nothing matched, the old index is applied again, so selectRect snaps back and the
        // listener receives the same color once more.
        applySelection();
    }

    /**
     * Requires selectedIndex to be within 0 to colors.length − 1. A fresh Rect replaces
     * selectRect, so the onDown offset never reaches the stored bounds.
     */
    public final void applySelection() {

        Rect area = itemBounds[selectedIndex];
        selectRect = new Rect(area);

        if (colorListener != null && !scrolling) {
            colorListener.getColor(colors[selectedIndex], selectedIndex);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        final int drawCnt = itemRects.length;
        for (int i = 0; i < drawCnt; i++) {
            // Slot 0 is painted only when showEmpty is set, with corners twice cornerRadius;
            // otherwise it stays blank.
            if (i == 0) {
                if (showEmpty) {
                    fillPaint.setColor(emptyColor);
                    tempRect.set(itemRects[i]);
                    canvas.drawRoundRect(tempRect, cornerRadius * 2, cornerRadius * 2, fillPaint);
                }
            } else if (i == 3) {
                // The paint color is set, but this branch draws the firstBackground bitmap instead
                // of a colors[3] fill.
                fillPaint.setColor(colors[i]);
                tempRect.set(itemRects[i]);
                canvas.drawBitmap(firstBackground, tempRect.left, tempRect.top, fillPaint);
            } else if (i == drawCnt - 1) {
                fillPaint.setColor(colors[i]);
                tempRect.set(itemRects[i]);
                canvas.drawBitmap(lastBackground, tempRect.left, tempRect.top, fillPaint);
            } else {
                // Slots 1 and 2 get an emptyColor fill as a backdrop for their icons.
                if (i == 1) {
                    fillPaint.setColor(emptyColor);
                } else if (i == 2) {
                    fillPaint.setColor(emptyColor);
                } else {
                    fillPaint.setColor(colors[i]);
                }

                tempRect.set(itemRects[i]);
                canvas.drawRoundRect(tempRect, 0, 0, fillPaint);
            }

            if (i == 0 && showEmpty) {
                // The two dp offsets place the bitmap inside the 32 dp slot; pickIcon on slot 2 is
                // drawn at the corner because it already matches the slot size.
                canvas.drawBitmap(disableIcon, tempRect.left + CoreUtils.dpToPixel(8.5f), tempRect.top + CoreUtils.dpToPixel(7.5f), fillPaint);
            } else if (i == 1) {
                canvas.drawBitmap(colorPickIcon, tempRect.left + CoreUtils.dpToPixel(8.5f), tempRect.top + CoreUtils.dpToPixel(7.5f), fillPaint);
            } else if (i == 2) {
                canvas.drawBitmap(pickIcon, tempRect.left, tempRect.top, fillPaint);
            }
        }
        // The outline follows itemBounds, not selectRect, so it stays on the chosen item while the
        // finger drags.
        if (showSelect && selectedIndex >= 0 && selectedIndex < itemRects.length) {
            selectRectF.set(itemBounds[selectedIndex]);
            canvas.drawRoundRect(selectRectF, 0, 0, strokePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With padding 0, itemWidth is 22 dp and specialItemWidth is 32 dp. Both must be set
        // before reSetColor reads them.
        itemWidth = defaultWidth + 2 * padding;
        specialItemWidth = specialWidthBase + 2 * padding;
        reSetColor();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width ignores the measure spec. For the 86 default colors with padding and spacing
        // 0, it is 86 × 22dp + 61dp = 1953dp. The height is the spec's size.
        setMeasuredDimension((defaultWidth + 4 * padding) * colors.length + 4 * padding + spacing * colors.length + DensityUtils.dpToPx(61f),
                MeasureSpec.getSize(heightMeasureSpec));
    }


    public long lastTouchTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down that comes within 400 ms of the last accepted one returns false, which leaves the
        // view out of the rest of that gesture. The ignored down does not update lastTouchTime.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 忽略间隔过短的按下
            if (System.currentTimeMillis() - lastTouchTime < 400L) {
                return false;
            }
            lastTouchTime = System.currentTimeMillis();
        }
        gestureDetector.onTouchEvent(event);
        // The detector runs first, so a tap or fling has already cleared pressing and only a drag
        // ends here. scrolling is reset after endDrag, so a drag keeps the selection and the
        // listener as they were.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            if (pressing) {
                touchX = event.getX();
                endDrag();
            }
            scrolling = false;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    /**
     * With padding 0, spacing 0 and showEmpty true, slot 0 spans 1–33 dp and baseX becomes 33 dp.
     * Slot 1 spans 43–75 dp (baseX 75), slot 2 spans 85–117 dp (baseX 127), and slot 3, now 22 dp
     * wide, spans 137–159 dp.
     */
    public void reSetColor() {

        int cnt = colors.length;
        // The strip starts one and a half paddings in from the left edge.
        int baseX = padding + padding / 2;
        for (int i = 0; i < cnt; i++) {

            // 隐藏无
            if (i == 0 && !showEmpty) {
                // A hidden slot 0 keeps whatever rect it already had and adds nothing to baseX.
                continue;
            }

            int width = i < 3 ? specialItemWidth : itemWidth;


            if (i == 0) {
                // Slot 0 is shifted 1 dp right, and baseX below adds the same 1 dp so the next
                // slot is not overlapped.
                itemRects[i].set(baseX + CoreUtils.dpToPixel(1), padding + CoreUtils.dpToPixel(2),
                        baseX + width + CoreUtils.dpToPixel(1), itemHeight + padding);
            } else if (i == 1 || i == 2 || i == 3) {
                // Slot 1 sits flush at the start when no empty swatch comes before it. Otherwise
                // slots 1 to 3 are each shifted 10 dp, and baseX grows by that extra 10 dp.
                if (i == 1 && !showEmpty) {
                    itemRects[i].set(baseX, padding + CoreUtils.dpToPixel(2),
                            baseX + width, itemHeight + padding);
                } else {
                    itemRects[i].set(baseX + CoreUtils.dpToPixel(10), padding + CoreUtils.dpToPixel(2),
                            baseX + width + CoreUtils.dpToPixel(10), itemHeight + padding);
                }
            } else {
                itemRects[i].set(baseX, padding + CoreUtils.dpToPixel(2),
                        baseX + width, itemHeight + padding);

            }
            // The bounds grow the drawn rect by padding on all sides, so they equal itemRects when
            // padding is 0.
            itemBounds[i].set(itemRects[i].left - padding, itemRects[i].top - padding,
                    itemRects[i].right + padding, itemRects[i].bottom + padding);


            if (i == 0) {
                baseX += width + 2 * padding + spacing + CoreUtils.dpToPixel(1);
            } else if (i == 1 || i == 2 || i == 3) {
                if (i == 1 && !showEmpty) {
                    baseX += width + 2 * padding + spacing;
                } else {
                    baseX += width + 2 * padding + spacing + CoreUtils.dpToPixel(10);
                }
            } else {
                baseX += width + 2 * padding + spacing;
            }

        }
        // An index of -1 from setSelectColor, or one out of range from setSelectIndex, is clamped
        // here on the next layout.
        selectedIndex = Math.max(0, Math.min(selectedIndex, itemRects.length - 1));
        selectRect.set(itemBounds[selectedIndex]);

    }


    public void setColorChangedListener(ColorPicker.IColorListener listener) {
        colorListener = listener;
    }

    /**
     * Places the swatches again but does not call invalidate, so the change shows on the next
     * draw.
     */
    public void setIsShowEmp(boolean showEmp) {
        showEmpty = showEmp;
        reSetColor();

    }

    /**
     * Picks the first exact ARGB match; if none matches, the index becomes -1 and the offset is
     * computed from the old index.
     */
    public int setSelectColor(int color) {
        int oldIndex = selectedIndex;
        selectedIndex = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selectedIndex = i;
                break;
            }
        }

        invalidate();

        final int offset;
        if (selectedIndex >= 0) {
            // The offset multiplies the index by one width and leaves out the gaps that reSetColor
            // adds. For example, index 20 at 22 dp minus a 180 dp half screen gives 440 − 180 =
            // 260 dp.
            offset = selectedIndex * (selectedIndex < 3 ? specialItemWidth : itemWidth) - screenHalfWidth;
        } else {
            offset = oldIndex * (oldIndex < 3 ? specialItemWidth : itemWidth) - screenHalfWidth;
        }
        return offset > 0 ? offset : 0;
    }

    public int setSelectIndex(int index) {
        // No range check is made here. Until reSetColor clamps the index, an index outside the
        // palette makes getColor fall back to black and hides the outline.
        selectedIndex = index;
        invalidate();
        final int offset = selectedIndex * (selectedIndex < 3 ? specialItemWidth : itemWidth) - screenHalfWidth;
        return offset > 0 ? offset : 0;
    }

    /**
     * No invalidate is called, so the outline appears or disappears on the next draw.
     */
    public void setShowSelect(boolean show) {
        showSelect = show;
    }
}
