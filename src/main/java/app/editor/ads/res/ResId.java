/*
 * Fourteen view ids, each copying the R.id value of the same name. ad_container holds the same id
 * as AdIds.adContainer, so a lookup by either name finds the same view.
 */
package app.editor.ads.res;

import com.cylerix.android.videoeditor.R;

/**
 * Views of the self-served splash ad.
 */
public final class ResId {
    public static final int ad_container = R.id.ad_container;
    public static final int ad_main_layout = R.id.ad_main_layout;
    public static final int av_img = R.id.av_img;
    public static final int close_layout = R.id.close_layout;
    public static final int fl_icon_layout = R.id.fl_icon_layout;
    public static final int img_close = R.id.img_close;
    public static final int img_sound = R.id.img_sound;
    public static final int iv_icon = R.id.iv_icon;
    public static final int pb_wait = R.id.pb_wait;
    public static final int player_view = R.id.player_view;
    public static final int progress_bar = R.id.progress_bar;
    public static final int rl_splash_layout = R.id.rl_splash_layout;
    public static final int tv_app_name = R.id.tv_app_name;
    public static final int tv_loading = R.id.tv_loading;
}
