/*
 * Draws a normal SeekBar and then a filled circle at each highlighted progress value, placed on
 * the same scale as the track and vertically centered in the view.
 */
package com.cylerix.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.cylerix.R;

public class HighLightSeekBar extends AppCompatSeekBar {

  public Paint highlightPaint;

  public int[] highLights;
  public int highlightRadius = 8;

  public HighLightSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    highlightPaint = new Paint();
    highlightPaint.setAntiAlias(true);
    highlightPaint.setStyle(Paint.Style.FILL);
    Resources res = getResources();
    highlightPaint.setColor(res.getColor(R.color.trim_point_color));
    highlightRadius = res.getDimensionPixelSize(R.dimen.highlight_width_preview);
  }

  @Override
  public synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (highLights != null) {
      int len = highLights.length;
      int y = getHeight() / 2;
      // 高亮点
      float maxProgress = getMax();
      float paddingLeft = getPaddingLeft();
      float paddingRight = getPaddingRight();
      int width = getWidth();
      for (int i = 0; i < len; i++) {
        // Maps a value onto the padded width. For example, paddingLeft 20, paddingRight 20, width
        // 440, max 100 and value 25 give 20 + 0.25 × 400 = 120. Values outside 0..max land outside
        // the track.
        int x = (int) (paddingLeft + (highLights[i] + 0.0) / maxProgress * (width - paddingLeft - paddingRight));
        canvas.drawCircle(x, y, highlightRadius, highlightPaint);
        canvas.drawCircle(x,y, highlightRadius, highlightPaint);
      }
    }
  }

  /**
   * Keeps the given array and redraws. Passing null removes all dots.
   */
  public void setHighLights(int[] highLights) {
    this.highLights = highLights;
    invalidate();
  }
}
