/*
 * An image view that draws its drawable as a rounded bitmap with a border whose color follows the
 * checked state. Its colors, border width and corner radius come from styled attributes in the
 * constructor, which replace the field defaults; the fallbacks are a 2dp border and a 10dp radius.
 * When there is no drawable, drawing falls back to the parent.
 */
package com.cylerix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;

import app.media.GraphicsHelper;

public class ExtSquareImageView extends RotateImageView implements Checkable {

  public int borderWidth = 3;
  public int uncheckedBorderColor = Color.BLACK;
  public int checkedBorderColor = Color.GREEN;
  public int bgColor = Color.TRANSPARENT;
  public boolean checked = false;
  public int cornersRadius = 20;

  public ExtSquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExtSquare);

    checked = ta.getBoolean(R.styleable.ExtSquare_squareChecked, false);
    Resources res = getResources();
    bgColor = ta.getInt(R.styleable.ExtSquare_squareBgColor, Color.TRANSPARENT);
    checkedBorderColor = ta.getInt(R.styleable.ExtSquare_squareBorderColorP, Color.GREEN);
    uncheckedBorderColor = ta.getInt(R.styleable.ExtSquare_squareBorderColorN, Color.BLACK);
    borderWidth = (int) ta.getDimension(R.styleable.ExtSquare_squareBorderWidth, CoreUtils.dipToPixel(2));
    cornersRadius = (int) ta.getDimension(R.styleable.ExtSquare_squareCornersRadius, CoreUtils.dipToPixel(10));
    ta.recycle();
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void onDraw(Canvas canvas) {
    final Drawable drawable = getDrawable();
    if (drawable == null) {
      super.onDraw(canvas);
      return;
    }

    try {
      // A bitmap is built on every draw and recycled right after. Any exception is swallowed, so
      // nothing is drawn for that frame.
      Bitmap bitmap = GraphicsHelper.drawableToBitmap(drawable);
      if (bitmap != null) {
        GraphicsHelper.drawRoundImageWithBorder(canvas, getWidth(), getHeight(), bitmap, borderWidth, isChecked() ? checkedBorderColor : uncheckedBorderColor,
                bgColor, cornersRadius);
        bitmap.recycle();
      }
    } catch (Exception e) {
    }
  }

  public void setBgColor(int bgColor) {
    this.bgColor = bgColor;
    invalidate();
  }

  /**
   * Does not redraw; the new width shows on the next draw.
   */
  public void setBorderWidth(int borderWidth) {
    this.borderWidth = borderWidth;
  }

  /**
   * Redraws so the border switches between the checked and unchecked colors.
   */
  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    invalidate();
  }

  @Override
  public void toggle() {
  }
}
