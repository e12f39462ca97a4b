/*
 * Card view with its own corner radius for each corner. CardView's uniform radius is set to zero
 * and the four radii are read from attributes. Each draw clips the canvas to a rounded rectangle
 * built from these radii before the card draws.
 */
package com.cylerix.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import app.resource.AttrIds;
import app.widget.res.Attrs;

public class RadiusCardView extends CardView {

    public float radiusTopLeft;
    public float radiusTopRight;
    public float radiusBottomRight;
    public float radiusBottomLeft;

    public RadiusCardView(Context context) {
        this(context, null);
    }


    public RadiusCardView(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.radiusCardViewStyle);
    }

    public RadiusCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRadius(0);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.radiusCardView);
        radiusTopLeft = typedArray.getDimension(AttrIds.radiusCardViewTopLeftRadius, 0);
        radiusTopRight = typedArray.getDimension(AttrIds.radiusCardViewTopRightRadius, 0);
        radiusBottomRight = typedArray.getDimension(AttrIds.radiusCardViewBottomRightRadius, 0);
        radiusBottomLeft = typedArray.getDimension(AttrIds.radiusCardViewBottomLeftRadius, 0);
        typedArray.recycle();
        // A non-null background keeps this view group from skipping onDraw, where the clip is
        // applied; as a plain ColorDrawable it also replaces the card's own background.
        setBackground(new ColorDrawable());
    }

    private RectF getRectF() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rectF = getRectF();
        // Radii are x,y pairs in clockwise order from the top-left corner, and each corner uses
        // one value for both axes.
        path.addRoundRect(rectF, new float[]{
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
        }, Path.Direction.CW);
        // getDrawingRect includes the scroll offset, so the clip follows the visible area.
        canvas.clipPath(path, Region.Op.INTERSECT);

        super.onDraw(canvas);
    }

}
