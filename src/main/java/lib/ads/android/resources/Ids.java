/*
 * Each constant equals the app's view id of the same name, so the ad code finds its views through
 * this one class.
 */
package lib.ads.android.resources;

import com.cylerix.android.videoeditor.R;

/**
 * Views of the self-served rewarded ad and its close dialog.
 */
public final class Ids {
    /**
     * These values come from the app's R class; a view id renamed or removed in the layout
     * resources must change here too, or this class stops compiling.
     */
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_watching = R.id.btn_watching;
    public static final int cta = R.id.cta;
    public static final int icon = R.id.icon;
    public static final int img_close = R.id.img_close;
    public static final int img_sound = R.id.img_sound;
    public static final int layout_main = R.id.layout_main;
    public static final int player = R.id.player;
    public static final int primary = R.id.primary;
    public static final int progress_bar = R.id.progress_bar;
    public static final int secondary = R.id.secondary;
    public static final int tv_countdown = R.id.tv_countdown;
    public static final int tv_message = R.id.tv_message;
    public static final int tv_title = R.id.tv_title;
    public static final int viewpager = R.id.viewpager;
}
