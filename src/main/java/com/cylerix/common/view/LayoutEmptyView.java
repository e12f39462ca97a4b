/*
 * An empty-state view that shows an image, a message and an optional button inside a container. It
 * binds its children in onFinishInflate, so the fields are filled only when the view is inflated
 * from XML. Otherwise bindViews must be called before the setters. setBtnStatus adds a button
 * layout to the container only once. fromWindow finds the instance in a window by id.
 */
package com.cylerix.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.ui.IdRes2;
import app.ui.LayoutRes2;
import app.ui.StringRes2;
import app.editor.log.DisplayUtil;

public class LayoutEmptyView extends RelativeLayout {

    public static final int IMAGE_VIEW_ID = IdRes2.emptyImage;
    public static final int TEXT_VIEW_ID = IdRes2.emptyText;
    public static final int CONTAINER_ID = IdRes2.btnContainer;

    public ImageView emptyImage;
    public TextView emptyText;
    public LinearLayout btnContainer;

    public LayoutEmptyView(Context context) {
        super(context);
    }

    public LayoutEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when the window has no view with this id. The cast throws if that view is of
     * another type.
     */
    public static LayoutEmptyView fromWindow(Window window) {
        return (LayoutEmptyView) window.findViewById(IdRes2.emptyView);
    }

    /**
     * Until this runs, all three fields are null, and most setters would then throw.
     */
    public void bindViews() {
        emptyImage = findViewById(IMAGE_VIEW_ID);
        emptyText = findViewById(TEXT_VIEW_ID);
        btnContainer = findViewById(CONTAINER_ID);
    }

    /**
     * Returns quietly when there is no container. Otherwise it expects an emptyBtn child in the
     * container, makes it visible and attaches the listener.
     */
    public void setBtnClickListener(View.OnClickListener onClickListener) {
        if (btnContainer == null) {
            return;
        }

        View view = btnContainer.findViewById(IdRes2.emptyBtn);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(onClickListener);
    }

    public LinearLayout getLayoutEmptyView() {
        return btnContainer;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * The image is always hidden here. A zero errorMessage keeps the current text, and a zero
     * btnMessage keeps the button layout's own label.
     */
    public void setBtnStatus(@StringRes int errorMessage, @StringRes int btnMessage, View.OnClickListener onClickListener) {
        emptyImage.setVisibility(GONE);
        if (errorMessage != 0) {
            emptyText.setText(errorMessage);
        }
        // The button layout is added only once, while the container still holds just its image and text
        if (btnContainer.getChildCount() == 2) {
            // Inflating with a root attaches the layout and returns the root itself, so the
            // findViewById below searches the whole container.
            View view = LayoutInflater.from(emptyImage.getContext()).inflate(LayoutRes2.layoutEmptyButton, btnContainer);
            TextView emptyBtnView = view.findViewById(IdRes2.tvEmptyBtn);
            if (btnMessage != 0) {
                emptyBtnView.setText(btnMessage);
            }
            // Because of the child-count check, only the first call adds the button and its
            // listener. Later calls update only the message text.
            emptyBtnView.setOnClickListener(onClickListener);
        }
    }

    public void setEmptyNoData() {
        emptyText.setText(StringRes2.noData);
    }

    public void setEmptyViewImage(@DrawableRes int imgId) {
        emptyImage.setImageResource(imgId);
    }

    public void setEmptyViewImageShow(boolean isShow) {
        if (isShow) {
            emptyImage.setVisibility(VISIBLE);
        } else {
            emptyImage.setVisibility(GONE);
        }
    }

    /**
     * Only the top margin is set. The other three margins become zero.
     */
    public void setEmptyViewLayoutMargin(int margin) {
        RelativeLayout.LayoutParams params = (LayoutParams) btnContainer.getLayoutParams();
        params.setMargins(0, margin, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, CONTAINER_ID);
        btnContainer.requestLayout();
    }

    public void setEmptyViewTxt(@StringRes int res) {
        emptyText.setText(res);
    }

    /**
     * Null or empty text is ignored, so the previous message stays. The CommonList setters hide
     * their view in that case instead.
     */
    public void setEmptyViewTxt(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            emptyText.setText(tip);
        }
    }

    public void setEmptyViewTxtColor(@ColorInt int res) {
        if (emptyText != null) {
            emptyText.setTextColor(res);
        }
    }

    /**
     * The container is sized to the full screen width, and to the screen height minus 104 dp
     * converted to pixels, with its content gravity set to top.
     */
    public void setFullScrean() {
        if (emptyText != null) {
            RelativeLayout.LayoutParams params = (LayoutParams) btnContainer.getLayoutParams();
            params.width = DisplayUtil.getScreenWidth();
            params.height = DisplayUtil.getScreenHeight() - DisplayUtil.dpToPx(104.0F);
            btnContainer.setGravity(Gravity.TOP);
            btnContainer.setLayoutParams(params);
        }
    }

    public void setNetError() {
        emptyText.setText(StringRes2.netError);
    }
}
