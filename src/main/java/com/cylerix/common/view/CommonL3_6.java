/*
 * Text input with a floating hint, built as a MotionLayout that inflates a layout and drives an
 * inner MotionLayout from the EditText's focus. Gaining focus runs the inner transition to its end
 * state, and losing focus runs it back to the start. A text watcher clears the inline hint while
 * the field has text and restores the stored hint when the field is emptied. setHint stores the
 * hint and writes it to both hint views.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import app.ui.res.LayoutIds;
import app.ui.res.ViewIds;

public class CommonL3_6 extends MotionLayout {

    /**
     * The inner MotionLayout found in the inflated layout, not this view; the focus listener
     * animates this one.
     */
    public MotionLayout motionLayout;
    public EditText editText;
    public TextView hintView;
    public TextView floatingHintView;
    /**
     * The last hint from setHint, restored by the watcher when the field becomes empty; it stays
     * null until setHint is called.
     */
    public String hint;

    public CommonL3_6(Context context) {
        super(context);
        initView();
    }

    public CommonL3_6(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonL3_6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), LayoutIds.layout_common_l3_6, this);
        motionLayout = findViewById(ViewIds.motion_layout);
        editText = findViewById(ViewIds.et_content);
        hintView = findViewById(ViewIds.tv_hint);
        floatingHintView = findViewById(ViewIds.tv_floating_hint);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
           @Override
           public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus) {
                   motionLayout.transitionToEnd();
               } else {
                   motionLayout.transitionToStart();
               }
           }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the inline hint is cleared; the floating hint keeps its text in both cases.
                if (editText.getText().toString().length() > 0) {
                    hintView.setText("");
                } else {
                    hintView.setText(hint);
                }
            }
        });

    }

    @Nullable
    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(int val) {
        // Resolves the string resource and goes through the String overload, so the hint is also
        // stored for the watcher.
        setHint(getResources().getString(val));
    }

    public void setHint(String val) {
        hint = val;
        hintView.setText(val);
        floatingHintView.setText(val);
    }

    public void setText(String val) {
        // setText also fires the watcher, so the inline hint follows the new content.
        editText.setText(val);
    }

    public void setText(int val) {
        // val is a string resource id handed to EditText.setText.
        editText.setText(val);
    }
}
