/*
 * Menu button view that inflates an icon-over-text button, a VIP badge and a red dot into itself,
 * over a selector background. XML attributes set the label, a 24 dp icon tinted by a color
 * selector, and the initial badge state. The badge is hidden for VIP accounts at creation and in
 * setVipVisibility. The red dot depends on flags persisted in ConfigMng: checkShowNewRed shows it
 * while app_is_update is true and no seen flag is stored for that id. setRedVisibility stores that
 * flag, so both calls must use the same id.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.content.res.AppCompatResources;

import com.cylerix.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;

import app.editor.log.DisplayUtil;
import app.ui.res.DrawableTints;
import app.textdirection.TextDirectionUtils;

public class EditMenuItem extends FrameLayout {
    public EditMenuItem(@NonNull Context context) {
        super(context);
        initView(null);
    }

    public EditMenuItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public EditMenuItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EditMenuItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    public final void initView(AttributeSet attrs) {
        // Inflation comes first so btnIcon, ivVip and ivNewRed exist before any attribute is
        // applied.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_menu_item, this);
        setBackgroundResource(R.drawable.item_menu_background_selector);
        btnIcon = findViewById(R.id.btnIcon);
        ivVip = findViewById(R.id.ivVip);
        ivNewRed = findViewById(R.id.iv_new_red);
        // Without attrs, as when built in code, the label, icon and badge keep the layout's
        // defaults.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditMenuItem);
            btnIcon.setText(a.getString(R.styleable.EditMenuItem_menu_btnText));

            Drawable iconDrawable = a.getDrawable(R.styleable.EditMenuItem_menu_icon);
            if (iconDrawable != null) {
                // Bounds are set to 24 by 24 dp, in pixels, before tinting. A missing icon
                // attribute skips this, gives null, and leaves no top icon.
                iconDrawable.setBounds(0, 0, DisplayUtil.dpToPx(24f), DisplayUtil.dpToPx(24f));
            }
            iconDrawable = getImageViewTintList(iconDrawable,R.color.color_menu_tint_selector);
            TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(btnIcon, null, iconDrawable, null, null);

            ivVip.setVisibility(a.getBoolean(R.styleable.EditMenuItem_menu_vip, false) ? VISIBLE : GONE);
            // recycle returns the TypedArray to the framework; no attribute is read after it.
            a.recycle();
        }
        // Runs after the attributes, so a VIP account overrides menu_vip=true here.
        if (CoreService.getInstance().getAccountModule().isVip()) {
            ivVip.setVisibility(GONE);
        }
    }

    public ExtTextView btnIcon;
    public ImageView ivVip;
    public ImageView ivNewRed;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the state to the inner button, whose text and selector-tinted icon can then
        // reflect it.
        btnIcon.setEnabled(enabled);
    }

    public void setText(int resId) {
        btnIcon.setText(resId);
    }

    public void setText(String text) {
        btnIcon.setText(text);
    }

    public void setIcon(Drawable drawable) {
        if (btnIcon != null) {
            TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(btnIcon, null, drawable, null, null);
        }
    }

    public void setIcon(int icon) {
        if (btnIcon != null) {
            // Resource icons get the same selector tint as the XML icon, so both paths look alike.
            Drawable drawable = DrawableTints.getTintedDrawable(getContext(), icon, R.color.color_menu_tint_selector);
            TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(btnIcon, null, drawable, null, null);
        }
    }

    public void setVipVisibility(int visibility) {
        // For VIP accounts the call is ignored, so the badge stays as initView left it, hidden.
        if(CoreService.getInstance().getAccountModule().isVip()){
            return;
        }else {
            ivVip.setVisibility(visibility);
        }
    }

    public void checkShowNewRed(int showRed){
        // The dot shows only when app_is_update is true and this id's key is unset; e.g. showRed 3
        // reads key "com.cylerix.view.widgets.EditMenuItem_3". The VIP badge is hidden while
        // the dot shows.
        if (ConfigMng.getInstance().getBoolean("app_is_update",false)&&!ConfigMng.getInstance().getBoolean(EditMenuItem.class.getName()+"_"+showRed,false)){
            ivNewRed.setVisibility(VISIBLE);
            setVipVisibility(GONE);
        }else {
            ivNewRed.setVisibility(GONE);
        }
    }

    public void setRedVisibility(int red, int showRed1) {
        ivNewRed.setVisibility(red);
        // Stores the seen flag so checkShowNewRed never shows this id's dot again; commit persists
        // it.
        ConfigMng.getInstance().putBoolean(EditMenuItem.class.getName()+"_"+showRed1, true);
        ConfigMng.getInstance().commit();
    }

    /**
     * Mutates the drawable so the tint does not reach other users of the same resource, then wraps
     * it with the selector's ColorStateList. It returns null for a null input, and also null if
     * mutating or tinting throws, which leaves the button without a top icon.
     */
    public Drawable getImageViewTintList(Drawable drawable, int colored) {
        if (drawable == null) {
            return null;
        }
        Drawable tintedDrawable = null;
        try {
            drawable = drawable.mutate();
            tintedDrawable = DrawableTints.wrapAndTintList(drawable, AppCompatResources.getColorStateList(getContext(), colored), null);
        } catch (Exception e) {
        }
        return tintedDrawable ;
    }
}
