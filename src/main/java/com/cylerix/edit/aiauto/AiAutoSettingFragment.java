/*
 * Lets the user pick one numeric AI auto setting on a scroll scale and reports it back. The host
 * supplies the type and start value through setSettingParams and a SettingListener. initData sets
 * the title, unit, range and memo text for type 1, 2 or 3, and runs on view creation and every
 * time the fragment is unhidden. Scrolling overwrites settingValue, confirm passes the type and
 * current value to onConfirm, and cancel calls onClose.
 */
package com.cylerix.edit.aiauto;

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
import com.cylerix.view.scaleview.OnScrollListener;
import com.cylerix.view.scaleview.ScrollViewGroup;

import app.editor.host.EditorView;
import app.ui.lifecycle.LifecycleListener;

public class AiAutoSettingFragment extends BaseFragment<LifecycleListener> {

    /**
     * Taken from the attaching Context by cast, so a host that is not an EditorView makes onAttach
     * throw ClassCastException.
     */
    public EditorView callback;
    public ScrollViewGroup scrollView;
    public TextView memoView;
    public int settingType;
    /**
     * Raw scale value; for types 2 and 3 it is shown divided by 10, e.g. 25 displays as 2.5.
     */
    public int settingValue;

    public SettingListener listener;

    public AiAutoSettingFragment() {
    }

    public static AiAutoSettingFragment newInstance() {
        AiAutoSettingFragment fragment = new AiAutoSettingFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (EditorView) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRoot = inflater.inflate(R.layout.fragment_edit_aiauto_setting, container, false);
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
        // initView must run before initData, which uses scrollView and memoView.
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        bindButtons();
    }

    /**
     * Both buttons do nothing while no listener is set.
     */
    public final void bindButtons() {
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(settingType, settingValue);
                }
            }
        });

        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClose();
            }
        });
    }

    public final void notifyClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; they take effect the next time initData runs, on view creation or
     * unhide.
     */
    public void setSettingParams(int settingType, int settingValue) {
        this.settingType = settingType;
        this.settingValue = settingValue;
    }

    public final void initData() {
        // Any type other than 1, 2 or 3 leaves the title, unit and range unset, but the listener
        // and progress below are still applied.
        switch (settingType) {
            case 1:
                // volume
                ((TextView) $(R.id.tvBottomTitle)).setText(getResources().getString(R.string.auto_txt_volume));
                scrollView.setUnit("%");
                scrollView.setBeginEndValue(0, 100, 1, false);
                memoView.setText(getResources().getString(R.string.auto_txt_volume2, String.valueOf(settingValue)));
                break;
            case 2:
                // length
                ((TextView) $(R.id.tvBottomTitle)).setText(getResources().getString(R.string.auto_txt_length));
                scrollView.setUnit("s");
                scrollView.setBeginEndValue(0, 30, 0.1f, true);
                memoView.setText(getResources().getString(R.string.auto_txt_length2, String.valueOf(settingValue / 10f)));
                break;
            case 3:
                // father
                ((TextView) $(R.id.tvBottomTitle)).setText(getResources().getString(R.string.auto_txt_father));
                scrollView.setUnit("s");
                scrollView.setBeginEndValue(0, 10, 0.1f, true);
                memoView.setText(getResources().getString(R.string.auto_txt_father2, String.valueOf(settingValue / 10f)));
                break;
            default:
                break;
        }
        scrollView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(int value) {
                // Stores the raw scale value that confirm will send; the memo for types 2 and 3
                // shows it divided by 10.
                settingValue = value;
                switch (settingType) {
                    case 1:
                        // Volume
                        memoView.setText(getResources().getString(R.string.auto_txt_volume2, String.valueOf(settingValue)));
                        break;

                    case 2:
                        // length
                        memoView.setText(getResources().getString(R.string.auto_txt_length2, String.valueOf(value / 10f)));
                        break;

                    case 3:
                        // father
                        memoView.setText(getResources().getString(R.string.auto_txt_father2, String.valueOf(value / 10f)));
                        break;

                    default:
                        break;
                }
            }
        });
        scrollView.init();
        // Progress is applied last, after the range and listener are in place, using the value
        // from setSettingParams or the last scroll.
        scrollView.setProgress(this.settingValue);
    }

    public final void initView() {
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivCancel).setVisibility(View.VISIBLE);

        memoView = (TextView) $(R.id.tvMemo);
        scrollView = (ScrollViewGroup) $(R.id.svg);
    }

    /**
     * onConfirm receives the raw settingValue, not the divided display value.
     */
    public interface SettingListener {
        void onClose();

        void onConfirm(int settingType, int value);
    }
}
