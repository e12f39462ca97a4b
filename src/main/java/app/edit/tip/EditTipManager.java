/*
 * Shows one-time guide bubbles over the editor by inflating a layout and adding it straight onto
 * the window's decor FrameLayout. Each bubble is sized or padded from where editor views (toolbar,
 * play area, thumbnail strip, drag handle) sit on screen. Each show path reads a ConfigMng flag
 * that defaults to true; most then wait for a layout pass or a posted delay, and the flag is
 * cleared just before the view is added. Most paths also check indexOfChild so the view is not
 * added twice. A tip field is non-null while its view exists, and dismiss methods remove the view
 * and null the field, most by posting to the main-thread handler. The transition tip also follows
 * horizontal scrolling through transitionX.
 */
package app.edit.tip;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.edit.EditActivity;
import com.cylerix.view.video.VideoPlayer;

import app.editor.log.DisplayUtil;
import app.permission.NotchUtils;
import app.media.FileCheckUtils;
import app.media.PathUtils;
import app.media.ScreenConfig;
import app.statusbar.StatusBarUtils;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;

/**
 * 编辑页各种引导/提示浮层的管理器（alignmentCutTip、slideMenuTip、twoFingersTip、
 * transitionTip、saveCanvasTip、checkAllTip）。
 */
public class EditTipManager {

    // 各引导层
    public View alignmentCutTip;
    /**
     * A tip field is null until its layout is inflated and is set back to null when its view is
     * removed; the show methods inflate only while it is null and reuse the view otherwise.
     */
    public View checkAllTip;
    public View saveCanvasTip;
    public View transitionTip;
    public View slideMenuTip;
    public View twoFingersTip;
    public View saveDraftTip;

    /**
     * Main-looper handler that most dismiss methods post removals to; the null check runs at call
     * time, while the removal reads the field later, when the posted task runs.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Left margin given to the transition tip when it was added: the rect centre, minus half the
     * 150 dp tip width, minus the scroll offset at that moment. updateTransitionTipPosition
     * subtracts later scroll offsets from it.
     */
    public int transitionX;

    // 一次性显示标记
    public boolean transitionShown;
    /**
     * These two flags are set on the first call of their show method in this instance, even when
     * the config flag already says no, so later calls return without touching config or views.
     */
    public boolean slideMenuShown;

    // ==================== update/show 系列 ====================

    /**
     * 更新转场引导的位置。
     * transitionX 记录创建时的位置；减去 scrollX 后即为新的左边距，
     * 当位置 <= 0 时说明转场已滑出屏幕，自动 dismiss。
     */
    public void updateTransitionTipPosition(EditActivity a, int scrollX) {
        // Nothing to move before the tip is created or after its removal has run.
        if (transitionTip == null) {
            return;
        }
        // Example: transitionX 300 and scrollX 120 give a 180 px margin; scrollX 300 gives 0,
        // which removes the tip instead of moving it.
        int newLeftMargin = transitionX - scrollX;
        if (newLeftMargin <= 0) {
            // 转场面板超出可见区域，自动消失
            dismissTransitionTip(a);
        } else {
            // The cast holds because the tip was added with FrameLayout.LayoutParams; setting the
            // params again makes the view lay out at the new margin.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) transitionTip.getLayoutParams();
            params.leftMargin = newLeftMargin;
            transitionTip.setLayoutParams(params);
        }
    }

    public void showAlignmentCutTip(EditActivity a) {
        // The flag defaults to true, so a new install shows the bubble; it is cleared inside the
        // delayed task, not here.
        boolean tip = ConfigMng.getInstance().getBoolean("key_is_show_autoalignmentcut_tip", true);
        if (!tip) {
            return;
        }
        // Toolbar bounds are read only after its layout pass, when getBottom and getHeight hold
        // measured values rather than zero.
        a.findViewById(R.id.viewToolbar).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the bubble is scheduled once per call
                // rather than on every later layout; the older method name is the one available
                // before Jelly Bean.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    a.findViewById(R.id.viewToolbar).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    a.findViewById(R.id.viewToolbar).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (alignmentCutTip == null) {
                    // 初始化
                    alignmentCutTip = LayoutInflater.from(a).inflate(R.layout.layout_pop_alignment_cut_tips, null);
                }

                // Adding to the decor view lays the bubble over the whole window, status bar area
                // included, so its offsets are window coordinates.
                FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
                frameLayout.postDelayed(() -> {
                    // canShowTips is read when the 300 ms task runs; if it is false then, the flag
                    // stays set and a later call can try again.
                    if (a.canShowTips) {
                        // 第一次打开时显示气泡
                        if (alignmentCutTip != null) {
                            // The flag is cleared before the view is added, so an exception inside
                            // the try still counts the bubble as shown.
                            ConfigMng.getInstance().putBoolean2("key_is_show_autoalignmentcut_tip", false);
                            ConfigMng.getInstance().apply();
                            // 展示引导
                            try {
                                int index = frameLayout.indexOfChild(alignmentCutTip);

                                // -1 means the bubble is not attached yet; adding a view that
                                // already has a parent would throw.
                                if (index == -1) {

                                    // 工具栏底部
                                    int top = a.findViewById(R.id.viewToolbar).getBottom()
                                            // 减去工具栏高度的 1/2
                                            - a.findViewById(R.id.viewToolbar).getHeight() / 2;

                                    // The top padding starts the bubble's content at the toolbar's
                                    // vertical middle: a toolbar with bottom 200 and height 120
                                    // gives 200 − 60 = 140.
                                    int left = DisplayUtil.dpToPx(10);
                                    int right = DisplayUtil.dpToPx(10);
                                    int bottom = DisplayUtil.dpToPx(80);
                                    // 设置边距
                                    alignmentCutTip.setPadding(left, top, right, bottom);
                                    // 添加到parent中
                                    FrameLayout.LayoutParams frameTipLayoutParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );


                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) alignmentCutTip.findViewById(R.id.line2).getLayoutParams();
                                    DisplayUtil.dpToPx(80);

                                    // The bubble fills the decor view and its padding positions
                                    // the content; it stays until dismissAlignmentCutTip or
                                    // dismissAll removes it.
                                    frameLayout.addView(alignmentCutTip, frameTipLayoutParams);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * The editor calls init then show when a new edit opens. The bubbles place themselves from the
     * editor's views, so the height is not kept.
     */
    public void init(EditActivity a, int screenHeight) {
    }

    /**
     * The first-run bubbles of a new edit: check-all and save-canvas; each checks its own flag.
     */
    public void show(EditActivity a) {
        // Both methods post 500 ms tasks on the decor view, so the check-all task is queued first,
        // and both bubbles can end up on screen together.
        scheduleCheckAllTip(a);
        scheduleSaveCanvasTip(a);
    }

    public void scheduleSaveCanvasTip(EditActivity a) {
        // app是否更新了
        boolean updateTip = ConfigMng.getInstance().getBoolean("app_is_update", false);
        // The save-canvas bubble needs two flags: app_is_update must be true (it defaults to
        // false) and its own flag must still be true.
        if (!updateTip) {
            return;
        }
        boolean tip = ConfigMng.getInstance().getBoolean("key_is_show_save_canvas_tip", true);
        if (!tip) {
            return;
        }
        if (saveCanvasTip == null) {
            // 初始化
            saveCanvasTip = LayoutInflater.from(a).inflate(R.layout.layout_pop_auto_canvas_tips, null);
        }

        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
        frameLayout.postDelayed(() -> {
            // Unlike the check-all bubble, this one also checks canShowTips when the 500 ms task
            // runs.
            if (a.canShowTips) {
                // 第一次打开时显示气泡
                if (saveCanvasTip != null) {
                    ConfigMng.getInstance().putBoolean2("key_is_show_save_canvas_tip", false);
                    ConfigMng.getInstance().apply();
                    // 展示引导
                    try {
                        int index = frameLayout.indexOfChild(saveCanvasTip);

                        if (index == -1) {

                            // 工具栏底部
                            int top = a.findViewById(R.id.viewToolbar).getBottom()
                                    // 减去工具栏高度的 1/2
                                    - a.findViewById(R.id.viewToolbar).getHeight() / 2;
                            int left = DisplayUtil.dpToPx(10);
                            int right = DisplayUtil.dpToPx(10);
                            // Bottom padding is zero because the view's height, set below, already
                            // stops it above the bottom area.
                            int bottom = 0;
                            // 设置边距
                            saveCanvasTip.setPadding(left, top, right, bottom);
                            // 添加到parent中
                            FrameLayout.LayoutParams frameTipLayoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );

                            // 设置 line1 的下边距
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) saveCanvasTip.findViewById(R.id.line1).getLayoutParams();
                            // The 5 dp margin under line1 is matched by the 5 dp added to the
                            // height below.
                            layoutParams.bottomMargin = DisplayUtil.dpToPx(5);

                            View bottomView = a.findViewById(R.id.fragment);
                            if (bottomView != null) {
                                // Example at density 3: a fragment bottom of 1800 gives 1800 − 300
                                // = 1500, and the following 5 dp step makes it 1515 px.
                                frameTipLayoutParams.height = bottomView.getBottom() - DisplayUtil.dpToPx(100);
                            }
                            frameTipLayoutParams.height += DisplayUtil.dpToPx(5);
                            frameLayout.addView(saveCanvasTip, frameTipLayoutParams);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    public void scheduleCheckAllTip(EditActivity a) {
        // Only this bubble's own flag is checked; there is no update flag and no canShowTips test.
        boolean tip = ConfigMng.getInstance().getBoolean("key_is_show_check_all_tip", true);
        if (!tip) {
            return;
        }
        if (checkAllTip == null) {
            // 初始化
            checkAllTip = LayoutInflater.from(a).inflate(R.layout.layout_pop_ok_tips, null);
            // 处理样式
            TextView tv = checkAllTip.findViewById(R.id.tv_tip);
            // The text is set once, on inflation, and a reused view keeps it.
            tv.setText(R.string.index_txt_tips9);
        }
        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
        frameLayout.postDelayed(() -> {
            // 第一次打开时显示气泡
            if (checkAllTip != null) {
                ConfigMng.getInstance().putBoolean2("key_is_show_check_all_tip", false);
                ConfigMng.getInstance().apply();
                // 展示引导
                try {
                    int index = frameLayout.indexOfChild(checkAllTip);

                    if (index == -1) {

                        View fragment = a.findViewById(R.id.rl_play);
                        // -1 is MATCH_PARENT, so without rl_play the bubble covers the full window
                        // height.
                        int top = -1;
                        if (fragment != null) {
                            // getBottom is relative to the view's parent, so the status bar height
                            // is added when the layout sits below a status bar: bottom 900 with a
                            // 72 px status bar gives a bubble 972 px tall.
                            top = fragment.getBottom();
                            if (NotchUtils.hasNotch(a) || !a.isFullScreen()) {
                                top += StatusBarUtils.getStatusBarHeight(a);
                            }
                        }
                        // 添加到parent中
                        FrameLayout.LayoutParams frameTipLayoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                top
                        );
                        // No padding is set; the height alone bounds the bubble from the window
                        // top down to the play area's bottom.
                        frameLayout.addView(checkAllTip, frameTipLayoutParams);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    public void scheduleSaveDraftTip(EditActivity a, int cacheNum) {
        boolean tip = ConfigMng.getInstance().getBoolean("key_is_show_save_draft_tip", true);
        if (!tip) {
            return;
        }
        // This uses the same one-shot toolbar layout wait as the alignment bubble, followed by a
        // 500 ms delay and a canShowTips check.
        a.findViewById(R.id.viewToolbar).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    a.findViewById(R.id.viewToolbar).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    a.findViewById(R.id.viewToolbar).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (saveDraftTip == null) {
                    // 初始化
                    saveDraftTip = LayoutInflater.from(a).inflate(R.layout.layout_pop_auto_savedraft_tips, null);
                }

                FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
                frameLayout.postDelayed(() -> {
                    if (a.canShowTips) {
                        // 第一次打开时显示气泡
                        if (saveDraftTip != null) {
                            ConfigMng.getInstance().putBoolean2("key_is_show_save_draft_tip", false);
                            ConfigMng.getInstance().apply();
                            // 展示引导
                            try {
                                int index = frameLayout.indexOfChild(saveDraftTip);

                                if (index == -1) {
                                    // 工具栏底部
                                    int top = a.findViewById(R.id.viewToolbar).getBottom()
                                            // 减去工具栏高度的 1/2
                                            - a.findViewById(R.id.viewToolbar).getHeight() / 2;

                                    int left = DisplayUtil.dpToPx(10);
                                    int right = DisplayUtil.dpToPx(10);
                                    int bottom = 0;
                                    // 设置边距
                                    saveDraftTip.setPadding(left, top, right, bottom);
                                    // 添加到parent中
                                    FrameLayout.LayoutParams frameTipLayoutParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );

                                    // Stays -1 (MATCH_PARENT) when there is no thumbnail view.
                                    int height = -1;
                                    View fragment = a.findViewById(R.id.rl_play);
                                    View thumbnail = a.findViewById(R.id.thumbnail);
                                    if (thumbnail != null) {
                                        // The height reaches the thumbnail's vertical middle:
                                        // rl_play bottom 900, status bar 72, thumbnail top 40 and
                                        // height 120 give 900 + 72 + 40 + 60 = 1072.
                                        height = fragment.getBottom();
                                        if (NotchUtils.hasNotch(a) || !a.isFullScreen()) {
                                            height += StatusBarUtils.getStatusBarHeight(a);
                                        }
                                        // 指向 thumbnail 的垂直中点
                                        height += thumbnail.getTop() + thumbnail.getHeight() / 2;
                                    }

                                    frameTipLayoutParams.height = height;

                                    // 设置 line1 的下边距
                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) saveDraftTip.findViewById(R.id.line1).getLayoutParams();
                                    layoutParams.bottomMargin = DisplayUtil.dpToPx(40);
                                    // The height grows by the same 40 dp given to line1's bottom
                                    // margin; at density 3 the 1072 example becomes 1192.
                                    frameTipLayoutParams.height += DisplayUtil.dpToPx(40);

                                    frameLayout.addView(saveDraftTip, frameTipLayoutParams);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 500);
            }
        });
    }

    public void showTransitionTip(EditActivity a, RectF rectF, int position, int scrollX) {
        // 检查是否已经显示过，避免重复创建
        if (transitionShown) {
            return;
        }
        // When config already says no, transitionShown is still set, so later calls stop at the
        // first check.
        boolean tip = ConfigMng.getInstance().getBoolean("key_is_show_transition_tip", true);
        if (!tip) {
            transitionShown = true;
            return;
        }
        // A tip that already exists returns here without setting transitionShown.
        if (transitionTip != null) {
            return;
        }
        // The tip is marked shown before canShowTips is checked. If canShowTips is false, the tip
        // is inflated but never added in this instance, and the config flag stays set.
        transitionShown = true;
        if (transitionTip == null) {
            // 初始化
            transitionTip = LayoutInflater.from(a).inflate(R.layout.layout_pop_transition_tips, null);
        }
        transitionTip.setOnClickListener(v -> onTransitionTipClick(a, v));
        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();

        // There is no delay here, unlike the other bubbles: the tip is added at once and only its
        // visibility is delayed.
        if (a.canShowTips) {
            // 第一次打开时显示气泡
            if (transitionTip != null) {
                ConfigMng.getInstance().putBoolean2("key_is_show_transition_tip", false);
                ConfigMng.getInstance().apply();
                // 展示引导
                try {
                    int index = frameLayout.indexOfChild(transitionTip);

                    if (index == -1) {
                        RectF globalRectF = new RectF(rectF);
                        int canvasHeight = ScreenConfig.thumbHeight;


                        // 提示框
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                DisplayUtil.dpToPx(150),
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );
                        // The tip stays hidden until 200 ms after being added, when
                        // makeTransitionTipVisible shows it at its computed margins.
                        transitionTip.setVisibility(View.INVISIBLE);

                        // 需要计算当前图片的位置以确定气泡的位置
                        int menu = a.findViewById(R.id.fragment).getTop(); // rl_menu stands at the top of fragment
                        int thumbnail = a.findViewById(R.id.thumbnail).getTop();
                        // The vertical anchor is the middle of the thumbnail strip: fragment top
                        // 1200, thumbnail top 30 and thumbHeight 100 give 1200 + 30 + 50 = 1280,
                        // and a 72 px status bar makes it 1352.
                        int bottom = menu + thumbnail + canvasHeight / 2;
                        // 是否全屏
                        if (NotchUtils.hasNotch(a) || !a.isFullScreen()) {
                            bottom += StatusBarUtils.getStatusBarHeight(a);
                        }
                        // With BOTTOM gravity and MATCH_PARENT height, this margin makes the tip
                        // end at the anchor: a 2400 px decor with anchor 1352 gives a margin of
                        // 1048.
                        int canvasScrollBottom = frameLayout.getBottom() - bottom;
                        layoutParams.gravity = Gravity.BOTTOM;
                        layoutParams.bottomMargin = canvasScrollBottom;
                        // 水平居中在 rectF 上
                        transitionX = (int) ( (double) (globalRectF.centerX()- DisplayUtil.dpToPx(150) / 2)) - scrollX;
                        layoutParams.leftMargin = transitionX;
                        frameLayout.addView(transitionTip, layoutParams);
                        frameLayout.postDelayed(() -> makeTransitionTipVisible(), 200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The null check covers the tip being removed during the 200 ms wait.
     */
    private void makeTransitionTipVisible() {
        if (transitionTip != null) {
            transitionTip.setVisibility(View.VISIBLE);
        }
    }

    private void onTransitionTipClick(EditActivity a, View v) {
        dismissTransitionTip(a);
    }

    public void showSlideMenuTip(Activity a, int x, int y) {
        // slideMenuShown is set whether or not the tip is shown, so the config flag is read at
        // most once per instance.
        if (slideMenuShown || !ConfigMng.getInstance().getBoolean("key_is_show_slide_menu_tip", true)) {
            slideMenuShown = true;
            return;
        }
        slideMenuShown = true;
        if (slideMenuTip == null) {
            // 初始化
            slideMenuTip = LayoutInflater.from(a).inflate(R.layout.layout_pop_slide_menu_tips, null);
        }

        // 引导视频：不存在时从 assets 拷贝
        String tipVideoPath = PathUtils.getTempFilePath("slide_menu_quick_edit", ".mp4");
        // The guide video is copied from assets only when the temp path is not valid, so later
        // shows reuse the copy.
        if (!FileCheckUtils.isValidPath(tipVideoPath)) {
            CoreUtils.copyAssetToFile(a.getAssets(), "slide_menu_quick_edit.mp4", tipVideoPath);
        }
        VideoPlayer videoPlayer = slideMenuTip.findViewById(R.id.video_tip);

        // Tapping the root or the video mask both dismiss the tip.
        slideMenuTip.findViewById(R.id.ll_tips_root).setOnClickListener(v -> onSlideTipRootClick(a, v));
        slideMenuTip.findViewById(R.id.videoMask).setOnClickListener(v -> onSlideMaskClick(a, v));

        // Builds the player as a looping preview with touch, rotation, fullscreen and Wi-Fi
        // prompts turned off; playback starts before the view is attached.
        new GSYVideoOptionBuilder()
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setNeedShowWifiTip(false)
                .setUrl(tipVideoPath)
                .setCacheWithPlay(true)
                .setLooping(true)
                .setOnTouchIntercept(false)
                .build(videoPlayer);
        // 隐藏视频播放控件
        videoPlayer.hideControlView();
        videoPlayer.startPlayLogic();

        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
        int index = frameLayout.indexOfChild(slideMenuTip);
        // The arrow margin and content alignment are set only while the tip is not attached.
        if (index == -1) {
            // 设置箭头位置
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) slideMenuTip.findViewById(R.id.view_liner).getLayoutParams();
            // The arrow x is the touch x less 8 dp: x 900 at density 3 gives an 876 px margin, and
            // since 900 is past half of a 1080 px screen, the content is aligned to the end.
            layoutParams.leftMargin = x - DisplayUtil.dpToPx(8);
            View ll_tips_content = slideMenuTip.findViewById(R.id.ll_tips_content);
            if (x > DisplayUtil.getScreenWidth() / 2) {
                ((LinearLayout.LayoutParams) ll_tips_content.getLayoutParams()).gravity = Gravity.END | Gravity.RIGHT;
            }
        }

        // The 200 ms delay applies only to attaching; the flag is cleared inside
        // attachSlideMenuTip.
        frameLayout.postDelayed(() -> attachSlideMenuTip(a, frameLayout), 200);
    }

    private void attachSlideMenuTip(Activity a, FrameLayout frameLayout) {
        if (slideMenuTip == null) return;
        // The flag is cleared before addView, so a failed attach still counts as shown; unlike
        // most tips, canShowTips is not checked.
        ConfigMng.getInstance().putBoolean2("key_is_show_slide_menu_tip", false);
        ConfigMng.getInstance().apply();
        try {
            // 用 ll_root 的 bottom 作为高度
            View llRoot = a.findViewById(R.id.ll_root);
            // The tip spans from the window top to ll_root's bottom, with 95 dp of bottom padding
            // under the content.
            int bottomY = llRoot.getBottom();
            FrameLayout.LayoutParams frameTipLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomY
            );
            slideMenuTip.setPadding(
                    DisplayUtil.dpToPx(10), 0,
                    DisplayUtil.dpToPx(10), DisplayUtil.dpToPx(95)
            );
            frameLayout.addView(slideMenuTip, frameTipLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSlideTipRootClick(Activity a, View v) {
        dismissSlideMenuTip(a);
    }

    private void onSlideMaskClick(Activity a, View v) {
        dismissSlideMenuTip(a);
    }

    public void scheduleTwoFingersTip(EditActivity a) {
        // Only the flag is checked; there is no canShowTips test, and the text is set once on
        // inflation.
        boolean tip = ConfigMng.getInstance().getBoolean("key_is_show_two_fingers_tip", true);
        if (!tip) {
            return;
        }
        if (twoFingersTip == null) {
            // 初始化
            twoFingersTip = LayoutInflater.from(a).inflate(R.layout.layout_pop_common_center_tips, null);
            // 处理样式
            TextView tv = twoFingersTip.findViewById(R.id.tv_tip);
            tv.setText(R.string.index_txt_guide1);
        }
        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
        frameLayout.postDelayed(() -> {
            // 延迟执行
            attachTwoFingersTip(frameLayout, a);
        }, 500);
    }

    private void attachTwoFingersTip(FrameLayout frameLayout, EditActivity a) {
        // Guards against dismissAll having removed and nulled the tip during the 500 ms wait.
        if (twoFingersTip == null) {
            return;
        }

        ConfigMng.getInstance().putBoolean2("key_is_show_two_fingers_tip", false);
        ConfigMng.getInstance().apply();
        try {
            int index = frameLayout.indexOfChild(twoFingersTip);
            if (index == -1) {
                // -1 is MATCH_PARENT, used when there is no drag_media view.
                int top = -1;
                View drag = a.findViewById(R.id.drag_media);
                if (drag != null) {
                    // The height ends at drag_media's vertical middle: bottom 1500, status bar 72
                    // and height 200 give 1500 + 72 − 100 = 1472.
                    top = drag.getBottom();
                    if (NotchUtils.hasNotch(a) || !a.isFullScreen()) {
                        top += StatusBarUtils.getStatusBarHeight(a);
                    }
                    // 指向 drag_media 的垂直中点
                    top -= drag.getHeight() / 2;
                }
                FrameLayout.LayoutParams frameTipLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        top
                );
                frameLayout.addView(twoFingersTip, frameTipLayoutParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The alignment, check-all and save-canvas removals are posted to the handler, while the
     * two-fingers and save-draft tips are removed at once; the slide-menu and transition tips are
     * left in place.
     */
    public void dismissAll(EditActivity a, MotionEvent ev) {
        dismissAlignmentCutTip(a);
        dismissCheckAllTip(a);
        dismissSaveCanvasTip(a);
        try {
            if (twoFingersTip != null) {
                FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
                frameLayout.removeView(twoFingersTip);
                twoFingersTip = null;
            }
            if (saveDraftTip != null) {
                FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
                frameLayout.removeView(saveDraftTip);
                saveDraftTip = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissCheckAllTip(EditActivity a) {
        if (checkAllTip != null) {
            // Removal runs on the main thread after the current task, and the field is read at
            // that time.
            handler.post(() -> removeCheckAllTip(a));
        }
    }

    private void removeCheckAllTip(EditActivity a) {
        try {
            FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
            frameLayout.removeView(checkAllTip);
            checkAllTip = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissSaveCanvasTip(EditActivity a) {
        if (saveCanvasTip != null) {
            handler.post(() -> removeSaveCanvasTip(a));
        }
    }

    private void removeSaveCanvasTip(EditActivity a) {
        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
        frameLayout.removeView(saveCanvasTip);
        saveCanvasTip = null;
    }


    public void dismissAlignmentCutTip(EditActivity a) {
        if (alignmentCutTip != null) {
            handler.post(() -> removeAlignmentCutTip(a));
        }
    }

    private void removeAlignmentCutTip(EditActivity a) {
        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
        frameLayout.removeView(alignmentCutTip);
        alignmentCutTip = null;
    }

    /**
     * This tip is removed at once rather than posted through the handler.
     */
    public void dismissSlideMenuTip(Activity a) {
        if (slideMenuTip != null) {
            FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
            frameLayout.removeView(slideMenuTip);
            slideMenuTip = null;
        }
    }

    public void dismissTransitionTip(EditActivity a) {
        if (transitionTip != null) {
            handler.post(() -> removeTransitionTip(a));
        }
    }

    /**
     * Nulling the field lets the existing-tip check in showTransitionTip pass again, though
     * transitionShown still stops a second show in this instance.
     */
    private void removeTransitionTip(EditActivity a) {
        FrameLayout frameLayout = (FrameLayout) a.getWindow().getDecorView();
        frameLayout.removeView(transitionTip);
        transitionTip = null;
    }
}
