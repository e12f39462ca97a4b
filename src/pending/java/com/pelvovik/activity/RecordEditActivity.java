/*
 * A full-screen text editor for a teleprompter script. LAUNCHER passes the text and font size,
 * which initEditText loads with the cursor at the end, and the keyboard opens after 500 ms.
 * Saving, pressing back and pausing each set result code -1 (Activity.RESULT_OK) with
 * "result_edit_record" holding the current text, so the caller gets the edit whichever way the
 * screen closes. Views are looked up through the findView cache.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.HashMap;

import app.common.base.mvp.presenter.BasePresenter;

public final class RecordEditActivity extends BaseActivity<BasePresenter> {

    /**
     * Shared launcher; callers start the editor through it rather than building the intent
     * themselves.
     */
    public static final RecordEditLauncher LAUNCHER = new RecordEditLauncher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_edit);

        initListeners();
        initEditText();
    }

    @Override
    public boolean useDefaultStyle() {
        return false;
    }

    public final void initListeners() {
        ((AppCompatImageView) findView(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        // The hint joins two tip strings onto separate lines.
        String tips = getString(R.string.teleprompter_txt_tips2) + "\n" + getString(R.string.teleprompter_txt_tips3);
        EditText etRecord = (EditText) findView(R.id.etRecord);
        etRecord.setHint(tips);
        ((TextView) findView(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AgentEvent.report("teleprompter_edit_save");
                Intent intent = new Intent();
                EditText editText = (EditText) findView(R.id.etRecord);
                // -1 equals Activity.RESULT_OK.
                setResult(-1, intent.putExtra("result_edit_record", editText.getText().toString()));
                finish();
            }
        });
        ((EditText) findView(R.id.etRecord)).postDelayed(new Runnable() {
            @Override
            public final void run() {
                InputUtls.showInput((EditText) findView(R.id.etRecord));
            }
        }, 500L);
    }

    public final void initEditText() {
        // The size defaults to 15; setTextSize with one argument uses scaled pixels.
        int textSize = getIntent().getIntExtra("intent_extra_edit_size", 15);
        EditText editText = (EditText) findView(R.id.etRecord);
        editText.setTextSize(textSize);
        String strEdit = getIntent().getStringExtra("intent_extra_edit_record");
        // Empty or missing text leaves the field blank with its hint; otherwise the cursor goes
        // after the last character.
        if (!TextUtils.isEmpty(strEdit)) {
            ((EditText) findView(R.id.etRecord)).setText(strEdit);
            EditText editText2 = (EditText)findView(R.id.etRecord);
            editText2.setSelection(strEdit.length());
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        EditText editText = (EditText) findView(R.id.etRecord);
        setResult(-1, intent.putExtra("result_edit_record", editText.getText().toString()));
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Setting the result on pause as well means the current text is returned even when the
        // screen does not close by save or back.
        super.onPause();
        Intent intent = new Intent();
        EditText editText = (EditText) findView(R.id.etRecord);
        setResult(-1, intent.putExtra("result_edit_record", editText.getText().toString()));
    }

    public static final class RecordEditLauncher {
        /**
         * The context is cast to Activity, so it must be one.
         */
        public final void start(final Context context, String strEdit, final int size, int requestCode) {
            final Intent intent = new Intent(context, RecordEditActivity.class);
            intent.putExtra("intent_extra_edit_record", strEdit);
            intent.putExtra("intent_extra_edit_size", size);
            ((Activity) context).startActivityForResult(intent, requestCode);
            ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }

        public RecordEditLauncher() {
        }
    }

    /**
     * Maps view ids to views already found; created on first use.
     */
    public HashMap viewCache;

    // 缓存查找过的 View
    public View findView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        // A missing view is looked up again on each call, because its cached null reads as a miss.
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
