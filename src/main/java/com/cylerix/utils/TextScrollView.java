/*
 * A TextView that animates its text one character at a time. setScrollText splits the string into
 * characters and builds a linear ValueAnimator over their indexes, and start runs it. With erasing
 * false, the full text is shown first and trimmed from the end. With erasing true, the text is
 * typed in from empty. Reaching the last index calls the OnScrollEndListener. setDuration must
 * come before setScrollText, because the animation length is fixed when the animator is built.
 */
package com.cylerix.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TextScrollView extends TextView {

    public ValueAnimator animator;
    public OnScrollEndListener listener;
    public StringBuffer text;
    public String[] chars;
    public int length;
    public boolean erasing;
    public int currentIndex;
    public int duration;

    public TextScrollView(Context context) {
        this(context,null);
    }

    public TextScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new Rect();
        text = new StringBuffer();
        currentIndex = -1;
        duration = 300;
    }

    public final void setupAnimator() {
        // Runs from 0 to length-1 over length*duration ms, so 5 characters at 300 ms take 1500 ms.
        animator = ValueAnimator.ofInt(0, length - 1);
        animator.setDuration(length * duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int indexValue = (int) animation.getAnimatedValue();
                // The animator can repeat an index across frames, so the text is edited only when
                // the index changes.
                if (currentIndex != indexValue) {
                    if (!erasing) {
                        // remove characters from the end
                        try {
                            // At index k this removes the character at length-k-1. For "abc",
                            // index 0 leaves "ab", index 1 leaves "a" and index 2 leaves "".
                            text.delete(length - indexValue - 1, length - indexValue);
                        } catch (Exception e) {

                        }

                    } else {
                        // Appends the character at this index, so by the last index the full
                        // string is shown.
                        text.append(chars[indexValue]);
                    }
                    currentIndex = indexValue;
                    if (currentIndex == length - 1) {
                        if (listener != null) {
                            listener.onScrollEnd();
                        }

                    }
                    setText(text.toString());
                }
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    public void setDuration(int duration) {
        this.duration = duration;
    }

    public TextScrollView setListener(OnScrollEndListener listener) {
        this.listener = listener;
        return this;
    }

    public void setIn(boolean in) {
        // true types the text in from empty, and false erases the full text.
        this.erasing = in;
    }

    public TextScrollView setScrollText(String text) {
        if (text != null) {
            this.length = text.length();
            this.chars = new String[length];
            for (int i = 0; i < length; i++) {
                chars[i] = text.substring(i, i + 1);
            }
            setupAnimator();
        }
        return this;
    }

    public TextScrollView start() {
        if (animator != null) {
            // Clears the buffer. Setting currentIndex to -1 makes index 0 count as a change.
            this.text.setLength(0);
            if (!erasing) {
                for (int i = 0; i < length; i++) {
                    text.append(chars[i]);
                }
            }
            currentIndex = -1;
            animator.start();
        }
        return this;
    }

    public TextScrollView stop() {
        if (animator != null) {
            // end() jumps the animator to its last index, which applies one final update and fires
            // the listener if that index was not yet shown.
            animator.end();
        }
        return this;
    }



    public interface OnScrollEndListener {
        void onScrollEnd();
    }
}
