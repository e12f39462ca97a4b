/*
 * Editor side panel showing a fixed title and a confirm button; it takes its host activity as an
 * EditorView when attached, and both the confirm button and the back key hide the panel through
 * that host.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;

import app.editor.host.EditorView;

public class TestFragment extends BaseFragment {
    public EditorView callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws ClassCastException
        // during attach.
        callback = (EditorView) context;
    }

    @Override
    public int onBackPressed() {
        // Back always closes the panel through the host, setVisibleState(false, false).
        callback.setVisibleState(false, false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_alpha, container, false);

        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reuses the back handler so both paths close the panel the same way.
                onBackPressed();
            }
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_sound_effects);

        return mRoot;
    }

    @Override
    public void switchScene() {
    }
}
