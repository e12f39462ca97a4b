/*
 * An edit text that forwards each cursor or selection change to one optional listener. It also
 * records the text watchers added through it, so clearWatchers can detach them all at once.
 */
package com.cylerix.common.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.Vector;

/**
 *    SelectionEditText : 能监听光标位置的EditText
 */
public class SelectionEditText extends AppCompatEditText {
    /**
     * Mirrors the watchers registered through the overridden add and remove methods, and
     * clearWatchers relies on it staying in step.
     */
    public Vector<TextWatcher> watchers = new Vector<>();
    public SelectionListener listener;

    public interface SelectionListener {
        void onSelectionChange(int start, int end);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public SelectionEditText(@NonNull Context context) {
        super(context);
    }

    public SelectionEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 清空所有已注册的 TextWatcher
     */
    public void clearWatchers() {
        for (TextWatcher ttw : watchers) {
            // Calls the base remove directly so the list is not changed while it is being
            // iterated; the list is then emptied in one step.
            super.removeTextChangedListener(ttw);
        }
        watchers.clear();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        watchers.add(watcher);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // The listener gets the same start and end as the base class; equal values mean a plain
        // cursor with no selection.
        super.onSelectionChanged(selStart, selEnd);
        if (null != listener) {
            listener.onSelectionChange(selStart, selEnd);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        watchers.remove(watcher);
    }
}
