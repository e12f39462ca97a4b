/*
 * Tints the Android status bar and switches its icons between dark and light across platform
 * levels and two vendor ROMs. On API 21+ setStatusBarColor sets the window colour directly; on API
 * 19 and 20 it makes the bar translucent, places a coloured view with a fixed id in the decor
 * view, and sets fitsSystemWindows on content roots so they sit below it. setStatusBarDarkMode
 * tries the MIUI path, then Flyme, then the API 23 flag, and reports which one applied.
 * darkenColor is shared by both tint paths.
 */
package app.statusbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.resource.TextIds;
import app.resource.ViewIds;

public class StatusBarUtils {

    /**
     * The fixed id lets setStatusBarColor find the view it added earlier and recolour it instead
     * of adding another.
     */
    public static final int STATUS_BAR_VIEW_ID = TextIds.statusBarView;

    /**
     * @param tintColor 颜色
     * @param alpha     透明度
     * @return 返回颜色暗化的结果（不透明）
     */
    public static int darkenColor(@ColorInt int tintColor, int alpha) {
        // alpha 0 returns tintColor as is, keeping its own alpha byte; any other value yields an
        // opaque result, with 255 giving opaque black.
        if (alpha == 0) {
            return tintColor;
        }
        // Example: 0xFF804020 with alpha 128 uses factor 1 - 128/255 ≈ 0.498, so red 128 becomes
        // 64, green 64 becomes 32, blue 32 becomes 16, giving 0xFF402010; the + 0.5 rounds to
        // nearest.
        float alphaFloat = 1.0f - ((float) alpha / 255.0f);
        int r = (int) (((0x00ff0000 & tintColor) >> 16) * alphaFloat + 0.5);
        int g = (int) (((0x0000ff00 & tintColor) >> 8) * alphaFloat + 0.5);
        int b = (int) (((0x000000ff & tintColor)) * alphaFloat + 0.5);
        return 0xff << 24 | r << 16 | g << 8 | b;
    }

    /**
     * 设置魅族Flyme StatusBar 黑色图标
     *
     * @param darkIcon 为 true 时状态栏图标显示为黑色，否则为白色
     * @return 是否设置成功
     */
    public static boolean setMeizuStatusBarDarkIcon(final Window window, final boolean darkIcon) {
        if (window == null) {
            return false;
        }
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Reads the static bit and sets or clears it in the window's meizuFlags; where these
            // fields do not exist getDeclaredField throws and false is returned.
            Field offsetFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field extraFlagField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            offsetFlags.setAccessible(true);
            extraFlagField.setAccessible(true);
            int offset = offsetFlags.getInt(null);
            int value = extraFlagField.getInt(lp);
            if (darkIcon) {
                value |= offset;
            } else {
                value &= ~offset;
            }
            extraFlagField.setInt(lp, value);
            // The edited LayoutParams take effect only once written back with setAttributes.
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 设置小米Miui黑色文字
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // Where this class does not exist the lookup throws and false is returned before
                // any system UI flags are touched.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags(value, mask) applies value to the masked bits, so darkmode sets
                // the flag and otherwise it is cleared.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    // 状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    // 清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                return false;
            }
            // 同时通过系统API设置状态栏文字颜色
            try {
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                // setSystemUiVisibility replaces the whole flag set, and true is returned even if
                // this step throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (darkmode) {
                        window.getDecorView().setSystemUiVisibility(flag);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }
        return false;
    }

    public static View createStatusBarView(final Context context, @ColorInt int color,
                                           int alpha) {
        View mStatusBarView = new View(context);
        // Height comes from the app's own dimension resource, not the platform status_bar_height
        // that getStatusBarHeight reads.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getDefaultStatusBarHeight(context));
        mStatusBarView.setLayoutParams(params);
        mStatusBarView.setBackgroundColor(darkenColor(color, alpha));
        mStatusBarView.setId(STATUS_BAR_VIEW_ID);
        return mStatusBarView;
    }

    public static int getDefaultStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(ViewIds.statusBarHeight);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources;
        try {
            resources = context.getResources();
        } catch (Exception e) {
            return 0;
        }
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the platform dimen is absent, and this lookup then throws
        // Resources.NotFoundException to the caller.
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 是否为亮色
     */
    public static boolean isLightColor(int color) {
        // Weighted luma 0.299 R + 0.587 G + 0.114 B over 255; the colour is light when that
        // exceeds 0.5. White gives 1 - 1 = 0, light; pure red gives 1 - 0.299 = 0.701, not light.
        return 1.0 - (0.299 * Color.red(color)
                + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5;
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(final Context context, final Window window,
                                         @ColorInt int statusColor,
                                         int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to paint the
                // bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setStatusBarColor(darkenColor(statusColor, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            View mStatusBarView = decorView.findViewById(STATUS_BAR_VIEW_ID);
            if (mStatusBarView != null) {
                if (mStatusBarView.getVisibility() == View.GONE) {
                    mStatusBarView.setVisibility(View.VISIBLE);
                }
                mStatusBarView.setBackgroundColor(darkenColor(statusColor, alpha));
            } else {
                decorView.addView(createStatusBarView(context, statusColor, alpha));
            }
            // 设置根布局的参数
            setRootFitsSystemWindows(window);
        }
    }

    /**
     * Marks each direct ViewGroup child of the content frame to fit system windows so it is padded
     * clear of the status bar, and clips its children to that padding; other children are left
     * alone.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setRootFitsSystemWindows(Window window) {
        int i;
        ViewGroup mContentView = (ViewGroup) window.getDecorView()
                .findViewById(android.R.id.content);
        if (mContentView == null) {
            return;
        }
        if (mContentView.getChildCount() > 0) {
            View rootView;
            int childCount = mContentView.getChildCount();
            for (i = 0; i < childCount; i++) {
                rootView = mContentView.getChildAt(i);
                if (rootView instanceof ViewGroup) {
                    rootView.setFitsSystemWindows(true);
                    ((ViewGroup) rootView).setClipToPadding(true);
                }
            }
        }
    }

    /**
     * 设置状态栏黑色文字 兼容主流厂商
     *
     * @return 0:不支持设置黑色文字 1:MIUI设置成功 2:Flyme设置成功 3:系统API设置成功
     */
    public static int setStatusBarDarkMode(Window window, boolean darkmode) {
        // MIUI is tried first, then Flyme, then the API 23 flag, stopping at the first that
        // succeeds; below API 19 nothing is tried and 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 小米MIUI
            if (setMiuiStatusBarDarkMode(window, darkmode)) {
                return 1;
            } else if (setMeizuStatusBarDarkIcon(window, darkmode)) {
                return 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (darkmode) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                return 3;
            }
        }
        return 0;
    }

    /**
     * 镂空状态栏
     */
    public static void setTransparentStatusBar(Window window) {
        // LAYOUT_FULLSCREEN lets content draw under the bar, which is then made fully transparent;
        // below API 21 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
