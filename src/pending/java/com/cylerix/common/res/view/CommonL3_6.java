/*
 * Wraps an inflated input row whose inner motion layout animates with focus: gaining focus runs
 * the transition to its end state, and losing it runs back to the start. A text watcher blanks the
 * first hint label while the field holds text and restores the stored hint when the field empties.
 * setHint writes that stored hint to both labels.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;

import app.ui.common.res.Layouts;
import app.ui.common.res.ViewIds;

public class CommonL3_6 extends MotionLayout {

  public MotionLayout motionLayout;
  public EditText  editText;
  public TextView  hintView;
  public TextView  secondHintView;

  /**
   * Last value given to setHint. It is null until then, so emptying the field before any setHint
   * call sets the label to null.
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
    View.inflate(getContext(), Layouts.commonL3_6, this);
    motionLayout = findViewById(ViewIds.inputMotion);
    editText = findViewById(ViewIds.inputEdit);
    hintView = findViewById(ViewIds.hintText);
    secondHintView = findViewById(ViewIds.secondHintText);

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
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        String string = editText.getText().toString();
        // Example: typing "a" clears hintView, and deleting it back to "" shows the hint again.
        if (string.length() > 0) {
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

  public void setText(String content) {
    editText.setText(content);
  }

  public void setText(int id) {
    editText.setText(id);
  }

  public void setHint(int id) {
    setHint(getResources().getString(id));
  }

  /**
   * The stored hint is set first so the watcher restores the new value. The second label is never
   * touched by the watcher, so it keeps showing the hint whatever the field contains.
   */
  public void setHint(String s) {
    hint = s;
    hintView.setText(s);
    secondHintView.setText(s);
  }
}
