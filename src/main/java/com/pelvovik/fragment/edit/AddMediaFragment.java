/*
 * Shows a panel with image, video and text buttons that pass each tap to whatever AddMediaListener
 * the caller has set, plus a confirm button that asks the host EditorView to hide the panel. The
 * host comes from the attaching context in onAttach. The buttons are wired in onCreateView once
 * the layout is inflated, so the listener may be assigned before or after the view exists.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;

import app.editor.host.EditorView;

public class AddMediaFragment extends com.cylerix.common.base.ui.BaseFragment {
    /**
     * Receives the three add actions; the fragment does none of the adding itself.
     */
    public interface AddMediaListener{
        void onAddImage();
        void onAddVideo();
        void onAddText();
    }
    public EditorView editorCallback;
    /**
     * Optional; while it is null, taps on the three add buttons do nothing.
     */
    public AddMediaListener listener;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws
        // ClassCastException on attach.
        editorCallback= (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        mRoot = inflater.inflate(R.layout.fragment_edit_add_media, container, false);

        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorCallback.setVisibleState(false, false);
            }
        });
        ((TextView)$(R.id.tvTitle)).setText(R.string.edit_menu_add_media);
        initView();
        return mRoot;
    }

    public final void initView(){
        $(R.id.btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after onCreateView still takes
                // effect.
                if(listener!=null){
                    listener.onAddImage();
                }
            }
        });
        $(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onAddVideo();
                }
            }
        });
        $(R.id.btn_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onAddText();
                }
            }
        });
    }
}
