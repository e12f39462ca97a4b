/*
 * Mirrors view ids from the app's generated R class under the same names, so shared screens read
 * ids through this class. Each constant holds exactly the value of its R field.
 */
package app.ui;

import com.cylerix.android.videoeditor.R;

/**
 * View ids of the shared dialogs, toasts, lists and base screens.
 */
public final class IdRes2 {
    public static final int actionBarId = R.id.actionBarId;
    public static final int animator_tag = R.id.animator_tag;
    public static final int btnContainer = R.id.btnContainer;
    public static final int closeButton = R.id.closeButton;
    public static final int contentRootId = R.id.contentRootId;
    public static final int emptyBtn = R.id.emptyBtn;
    public static final int emptyImage = R.id.emptyImage;
    public static final int emptyText = R.id.emptyText;
    /**
     * A different id from layout_empty_view below; the two do not find the same view.
     */
    public static final int emptyView = R.id.emptyView;
    public static final int footer_arrow = R.id.footer_arrow;
    public static final int footer_progress = R.id.footer_progress;
    public static final int footer_title = R.id.footer_title;
    /**
     * Holds the same value as ViewIds.itemText, since both read R.id.itemText.
     */
    public static final int itemText = R.id.itemText;
    public static final int ivLeftIcon = R.id.ivLeftIcon;
    public static final int ivRedDot = R.id.ivRedDot;
    public static final int ivRightArrow = R.id.ivRightArrow;
    public static final int layout_empty_view = R.id.layout_empty_view;
    public static final int loadingMessage = R.id.loadingMessage;
    public static final int loadingView = R.id.loadingView;
    /**
     * Equal to ViewIds.messageText, because both read R.id.messageText.
     */
    public static final int messageText = R.id.messageText;
    public static final int recyclerView = R.id.recyclerView;
    public static final int switchRight = R.id.switchRight;
    public static final int tip_anchor = R.id.tip_anchor;
    public static final int toastDescription = R.id.toastDescription;
    public static final int toastTitle = R.id.toastTitle;
    public static final int tvEmptyBtn = R.id.tvEmptyBtn;
    public static final int tvRightText = R.id.tvRightText;
    public static final int tvTips = R.id.tvTips;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tv_tip = R.id.tv_tip;
}
