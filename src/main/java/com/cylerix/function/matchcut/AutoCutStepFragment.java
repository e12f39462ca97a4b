/*
 * Shows the instructions for one step of an automatic cut flow: a step number, a hint text and one
 * action button whose label depends on the step. The hosting activity must implement EditorView,
 * because onAttach casts the context to it. The action button passes the current step to the
 * host's setVolume. setStep may be called before the views exist; it then only stores the number,
 * and initView applies it after the layout is inflated.
 */
package com.cylerix.function.matchcut;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;

import app.ui.lifecycle.LifecycleListener;
import app.editor.host.EditorView;

public class AutoCutStepFragment extends BaseFragment<LifecycleListener> {

    public TextView maxStepText;
    public TextView nowStepText;
    public TextView memoText;
    public TextView memoText2;
    public TextView addMusicText;
    public EditorView listener;
    /**
     * Steps 1 to 5 have their own texts; any other value updates the number but keeps the previous
     * texts.
     */
    public int step = 1;

    public static AutoCutStepFragment newInstance() {
        return new AutoCutStepFragment();
    }

    public void setStep(int step) {
        this.step = step;
        // The TextViews are null until initView runs, so before that only the number is stored.
        if (nowStepText != null) {
            updateStepUi();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditorView makes this cast throw ClassCastException.
        listener = (EditorView) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_auto_cutsetp, container, false);
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must run before setupAddMusicClick, which uses addMusicText found here.
        initView();

        initData();

        setupAddMusicClick();

    }

    public final void initView() {
        nowStepText = (TextView) $(R.id.tvNowStep);
        maxStepText = (TextView) $(R.id.tvMaxStep);
        memoText = (TextView) $(R.id.tvMemo);
        memoText2 = (TextView) $(R.id.tvMemo2);
        addMusicText = (TextView) $(R.id.tvAddMusic);
        updateStepUi();
    }

    public final void setupAddMusicClick() {
        addMusicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step number, not a volume value, is passed; the host decides what each step
                // triggers.
                listener.setVolume(step);
            }
        });
    }

    public final void updateStepUi() {
        nowStepText.setText(String.valueOf(step));

        // Visibility is reset on every call so that step 5's layout is undone when the step goes
        // back to a lower value.
        nowStepText.setVisibility(View.VISIBLE);
        maxStepText.setVisibility(View.VISIBLE);
        memoText.setVisibility(View.VISIBLE);
        memoText2.setVisibility(View.GONE);

        switch (step) {
            case 1:
                memoText.setText(getResources().getString(R.string.matchcut_txt_add));
                addMusicText.setText(getResources().getString(R.string.index_btn_add2));
                break;
            case 2:
                memoText.setText(getResources().getString(R.string.matchcut_txt_point1));
                addMusicText.setText(getResources().getString(R.string.matchcut_txt_point));
                break;
            case 3:
                memoText.setText(getResources().getString(R.string.matchcut_txt_add1));
                addMusicText.setText(getResources().getString(R.string.index_btn_add));
                break;
            case 4:
                memoText.setText(getResources().getString(R.string.matchcut_txt_add2));
                addMusicText.setText(getResources().getString(R.string.matchcut_txt_point));
                break;
            case 5:
                // Step 5 hides the counter and the first memo and shows the second memo in their
                // place.
                maxStepText.setVisibility(View.GONE);
                nowStepText.setVisibility(View.GONE);
                memoText.setVisibility(View.GONE);
                memoText2.setVisibility(View.VISIBLE);
                memoText2.setText(getResources().getString(R.string.matchcut_txt_add3));
                addMusicText.setText(getResources().getString(R.string.index_btn_confirm));
                break;
            // Unknown steps keep whatever texts the previous step left.
            default:
                break;
        }
    }

    public final void initData() {

    }
}
