package com.cylerix.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.cylerix.R;

/**
 * 渐变字：给定字符串,渐变色,字体大小
 */
public class LinearGradientTextView extends AppCompatTextView {

    public TextPaint paint;

    public int textWidth;

    public int textHeight;

    public String content;

    public LinearGradient gradient;

    @ColorInt
    public int startColor;

    @ColorInt
    public int endColor;


    public LinearGradientTextView(@NonNull Context context) {
        super(context);
        initPaint();
    }

    public LinearGradientTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LinearGradientTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    public final void initPaint() {
        // This paint is separate from the TextView's own paint. Text size and typeface reach it
        // only through setContent and setCustomTypeface.
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this paint's text is drawn, centred horizontally. The baseline
        // centres the text bounds vertically, then lifts them 3px. For example, height 100 and
        // textHeight 40 give y = 100 - 30 - 3 = 67.
        canvas.drawText(content, (getMeasuredWidth() - textWidth) / 2.0f, getMeasuredHeight() - (getMeasuredHeight() - textHeight) / 2.0f - 3, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // If nothing has been set by layout time, a default string resource is used, so
        // getTextBounds always gets non-empty text.
        if (TextUtils.isEmpty(content)) {
            content = getResources().getString(R.string.index_txt_trial3);
        }
        Rect rect = new Rect();
        paint.getTextBounds(content, 0, content.length(), rect);
        textHeight = rect.height();
        textWidth = rect.width();
        // The gradient runs diagonally across the centred text box, from its top-left to its
        // bottom-right. CLAMP repeats the end colours outside that box.
        gradient = new LinearGradient((getMeasuredWidth() - textWidth) / 2.0f,
                (getMeasuredHeight() - textHeight) / 2.0f,
                (getMeasuredWidth() - textWidth) / 2.0f + textWidth,
                (getMeasuredHeight() - textHeight) / 2.0f + textHeight,
                startColor,
                endColor,
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    /**
     * 设置外部文字相关内容
     * @param content 文字
     * @param startColor 渐变开始色
     * @param endColor 渐变结束色
     * @param textSize 字体大小
     */
    public void setContent(String content, @ColorInt int startColor, @ColorInt int endColor, int textSize) {
        // The gradient and text bounds are rebuilt through onSizeChanged with the current size,
        // so new colours and a new size reach the shader at once.
        this.content = content;
        this.startColor = startColor;
        this.endColor = endColor;
        paint.setTextSize(textSize);
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public void setCustomTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

}
