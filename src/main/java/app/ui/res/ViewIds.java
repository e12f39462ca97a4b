/*
 * Holds view ids from R for the dialog layouts and common views. Most keep their R names, and two
 * are renamed.
 */
package app.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * View ids of the dialog layouts and the common views.
 */
public final class ViewIds {
    public static final int bodyText = R.id.bodyText;
    public static final int bottom_space = R.id.bottom_space;
    public static final int counterText = R.id.counterText;
    public static final int dialogArea = R.id.dialogArea;
    public static final int et_content = R.id.et_content;
    public static final int extraViewContainer = R.id.extraViewContainer;
    public static final int firstRotateView = R.id.firstRotateView;
    public static final int hour_hand = R.id.hour_hand;
    public static final int icon_layout = R.id.icon_layout;
    /**
     * Reads R.id.edt_pwd, so this constant finds the view whose id is edt_pwd.
     */
    public static final int inputText = R.id.edt_pwd;
    /**
     * Same value as IdRes2.itemText. messageText below likewise equals IdRes2.messageText.
     */
    public static final int itemText = R.id.itemText;
    public static final int iv_icon = R.id.iv_icon;
    public static final int iv_image = R.id.iv_image;
    public static final int iv_red = R.id.iv_red;
    public static final int iv_right_arrow = R.id.iv_right_arrow;
    public static final int listView = R.id.listView;
    public static final int messageText = R.id.messageText;
    public static final int minute_hand = R.id.minute_hand;
    public static final int motion_layout = R.id.motion_layout;
    public static final int negativeButton = R.id.negativeButton;
    public static final int negativeDivider = R.id.negativeDivider;
    public static final int neutralButton = R.id.neutralButton;
    public static final int neutralDivider = R.id.neutralDivider;
    /**
     * Reads R.id.dialog_btn_ok. In a layout without that id, findViewById returns null.
     */
    public static final int positiveButton = R.id.dialog_btn_ok;
    public static final int rotateImageView = R.id.rotateImageView;
    public static final int secondRotateView = R.id.secondRotateView;
    public static final int switch_compat = R.id.switch_compat;
    public static final int thirdButton = R.id.thirdButton;
    public static final int top_space = R.id.top_space;
    public static final int tv_floating_hint = R.id.tv_floating_hint;
    /**
     * tv_footer, tv_hint, tv_tips and tv_title are separate ids from IdRes2's tvTips and tvTitle,
     * which read R.id.tvTips and R.id.tvTitle.
     */
    public static final int tv_footer = R.id.tv_footer;
    public static final int tv_hint = R.id.tv_hint;
    public static final int tv_right = R.id.tv_right;
    public static final int tv_tips = R.id.tv_tips;
    public static final int tv_title = R.id.tv_title;
    public static final int view_arrow = R.id.view_arrow;
}
