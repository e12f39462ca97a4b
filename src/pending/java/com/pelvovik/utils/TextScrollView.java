/*
 * Animates a TextView's text one character at a time. setSourceText splits the text into
 * single-character strings and builds a linear ValueAnimator running from 0 to length-1.
 * startScroll resets the buffer and starts the animator. On each new animator value the view
 * either appends the next character (typeIn) or deletes one from a buffer that starts full, then
 * shows the buffer. duration is read only when the animator is built, so setDuration must come
 * before setSourceText. typeIn is read at each frame and in startScroll.
 */
package com.pelvovik.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TextScrollView extends TextView {
    public StringBuffer textBuffer = new StringBuffer();
    public ValueAnimator animator;
    public String[] chars;
    /**
     * Last animator value handled. Starting at -1 makes the first frame (value 0) always count,
     * and repeated frames with the same value are skipped.
     */
    public int index = -1;
    public int length;
    public ScrollListener listener;
    /**
     * Milliseconds per character, so 10 characters at 300 give a 3000 ms animation.
     */
    public int duration = 300;
    public boolean typeIn;

    public TextScrollView(Context context) {
        this(context, null);
    }

    public TextScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new Rect();
    }

    public final void setupAnimator() {
        animator = ValueAnimator.ofInt(0, length - 1);
        animator.setDuration(length * duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (index != value) {
                    if (typeIn) {
                        textBuffer.append(chars[value]);
                    } else
                        try {
                            // In delete mode, value v removes the character at length-v-1. For
                            // "abc", value 0 drops 'c', 1 drops 'b' and 2 drops 'a'. Exceptions
                            // from delete are swallowed.
                            textBuffer.delete(length - value - 1, length - value);
                        } catch (Exception e) {

                        }
                    index = value;
                    // The finish callback fires before the final text is set.
                    if (index == length - 1 && listener != null) {
                        listener.onScrollFinished();
                    }
                    setText(textBuffer.toString());
                }
            }
        });
    }


    public TextScrollView setListener(ScrollListener listener) {
        this.listener = listener;
        return this;
    }

    public TextScrollView setSourceText(String sourceText) {
        if (sourceText != null) {
            length = sourceText.length();
            chars = new String[length];
            for (int i = 0; i < chars.length; i++) {
                // The text is split per UTF-16 char, so a surrogate pair becomes two entries.
                chars[i] = sourceText.substring(i, i + 1);
            }
            setupAnimator();
        }
        return this;
    }

    public TextScrollView startScroll() {
        if (animator != null) {
            // In typing mode the buffer starts empty; in delete mode it is refilled with the full
            // text first.
            textBuffer.setLength(0);
            if (!typeIn) {
                for (int i = 0; i < length; i++) {
                    textBuffer.append(chars[i]);
                }
            }
            index = -1;
            animator.start();
        }
        return this;
    }

    public TextScrollView stopScroll() {
        if (animator != null)
            animator.end();
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIn(boolean in) {
        typeIn = in;
    }

    public interface ScrollListener {
        void onScrollFinished();
    }
}
