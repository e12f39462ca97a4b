/*
 * Shows a scale slider for editing one AI-template setting: total volume (type 1) or one of two
 * times in 0.1 s steps (types 2 and 3). The host calls setTypeAndValue and setListener; initData
 * then sets the title, unit, range and memo text for that type and moves the slider to the stored
 * value. Each scroll overwrites value and refreshes the memo. The confirm button reports the
 * current type and value to the listener, and the cancel button asks it to close.
 */
package com.pelvovik.fragment.aiauto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.ui.scaleview.OnScrollListener;
import com.pelvovik.ui.scaleview.ScrollViewGroup;

import i.c.a.m.k.BasePresenter;
import i.p.o.EditActivityCallback;

/**
 * AI智能模板设置配乐音量、转场、视频时长
 */
public class AiAutoSettingFragment extends BaseFragment<BasePresenter> {

    /**
     * Chooses which setting is edited. For any value other than 1, 2 or 3 the title, unit and
     * range are left unset, and scrolling no longer updates the memo.
     */
    public int type;//1：音量
    /**
     * Current slider value as an int. For types 2 and 3 the memo shows it divided by 10, so 25 is
     * displayed as 2.5.
     */
    public int value;

    public EditActivityCallback hostActivity;               //宿主

    public TextView memoText;
    public ScrollViewGroup scrollView;

    public AutoSettingListener listener;

    public static AiAutoSettingFragment newInstance() {
        return new AiAutoSettingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback, or this cast throws
        // ClassCastException while the fragment is attaching.
        hostActivity = (EditActivityCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_aiauto_setting, container, false);
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again re-applies type and value, so one instance can be reused for
        // another setting by calling setTypeAndValue before showing it.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run first because initData writes to the memo text and scale view that
        // it looks up.
        initView();
        initData();
        bindClickListeners();
    }

    public final void initView() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivCancel).setVisibility(View.VISIBLE);
        memoText = (TextView) $(R.id.tvMemo);
        scrollView = (ScrollViewGroup) $(R.id.svg);
    }

    public final void bindClickListeners() {
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Sends the value last set by setTypeAndValue or by scrolling. The fragment
                    // does not hide itself; the listener decides what happens next.
                    listener.onConfirm(type, value);
                }
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyClose();
            }
        });
    }

    public final void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(AutoSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values. They take effect at the next initData, when the view is created or
     * the fragment is shown again.
     */
    public void setTypeAndValue(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public final void initData() {
        switch (type) {
            case 1://总音量
                ((TextView) $(R.id.tvBottomTitle)).setText(getResources().getString(R.string.auto_txt_volume));
                scrollView.setUnit("%");
                // Volume runs from 0 to 100 in steps of 1 and is shown as a percent.
                scrollView.setBeginEndValue(0, 100, 1, false);
                memoText.setText(getResources().getString(R.string.auto_txt_volume2, String.valueOf(value)));
                break;
            case 2:
                ((TextView) $(R.id.tvBottomTitle)).setText(getResources().getString(R.string.auto_txt_length));
                scrollView.setUnit("s");
                // Runs from 0 to 30 s in 0.1 s steps. For example, a value of 125 appears in the
                // memo as 12.5.
                scrollView.setBeginEndValue(0, 30, 0.1f, true);
                memoText.setText(getResources().getString(R.string.auto_txt_length2, String.valueOf(value / 10f)));
                break;
            case 3:
                ((TextView) $(R.id.tvBottomTitle)).setText(getResources().getString(R.string.auto_txt_father));
                scrollView.setUnit("s");
                scrollView.setBeginEndValue(0, 10, 0.1f, true);
                memoText.setText(getResources().getString(R.string.auto_txt_father2, String.valueOf(value / 10f)));
                break;
        }
        // Each scroll overwrites value, so confirm sends the last position the user scrolled to.
        scrollView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(int currValue) {
                value = currValue;
                switch (type) {
                    case 1://总音量
                        memoText.setText(getResources().getString(R.string.auto_txt_volume2, String.valueOf(value)));
                        break;
                    case 2:
                        memoText.setText(getResources().getString(R.string.auto_txt_length2, String.valueOf(value / 10f)));
                        break;
                    case 3:
                        memoText.setText(getResources().getString(R.string.auto_txt_father2, String.valueOf(value / 10f)));
                        break;
                }
            }
        });
        // init runs after the range and the listener are set, and setProgress runs last, so the
        // slider starts at the stored value.
        scrollView.init();
        scrollView.setProgress(value);
    }

    /**
     * Host callback: onConfirm receives the chosen type and value, and onClose is called when the
     * user cancels.
     */
    public interface AutoSettingListener {
        void onConfirm(int type, int value);

        void onClose();
    }

}
