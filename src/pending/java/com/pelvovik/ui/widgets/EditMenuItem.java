/*
 * A menu button made of a label with a compound icon, a VIP badge and a red "new" dot. initView
 * inflates the layout and applies the menu_btnText, menu_icon and menu_vip XML attributes when
 * they are present. It then hides the badge for VIP users, which overrides the attribute. The red
 * dot is tracked in ConfigMng: checkShowNewRed shows it only after an app update while the item's
 * id is unmarked, and setRedVisibility marks that id so later checks hide the dot. The enabled
 * state is mirrored to the inner label.
 */
package com.pelvovik.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.content.res.AppCompatResources;

import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;

import common.res.drawable.DrawableTintUtil;
import common.res.compat.text.LayoutDirectionUtil;
import common.core.utils.DensityUtils;

public class EditMenuItem extends FrameLayout {

    public ExtTextView btnIcon;
    public ImageView ivVip;
    public ImageView ivNewRed;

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
        LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_menu_item, this);
        setBackgroundResource(R.drawable.item_menu_background_selector);
        btnIcon = findViewById(R.id.btnIcon);
        ivVip = findViewById(R.id.ivVip);
        ivNewRed = findViewById(R.id.iv_new_red);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EditMenuItem);
            btnIcon.setText(typedArray.getString(R.styleable.EditMenuItem_menu_btnText));
            Drawable drawable = typedArray.getDrawable(R.styleable.EditMenuItem_menu_icon);
            // Fixes the icon at 24 by 24 dp, converted to pixels.
            drawable.setBounds(0, 0, DensityUtils.dpToPx(24), DensityUtils.dpToPx(24));
            // If tinting fails this returns null, and the label is left with no icon.
            Drawable mDrawable = getImageViewTintList(drawable, R.color.color_menu_tint_selector);
            LayoutDirectionUtil.setCompoundDrawables(btnIcon, null, mDrawable, null, null);
            ivVip.setVisibility(typedArray.getBoolean(R.styleable.EditMenuItem_menu_vip, false)
                    ? View.VISIBLE : View.GONE);
            typedArray.recycle();
        }
        // Runs after the attributes, so a VIP user gets no badge even when menu_vip is true.
        if (ConfigService.getInstance().getUserModule().isVip()) {
            ivVip.setVisibility(GONE);
        }
    }

    public void checkShowNewRed(int id) {
        // The per-item key is this class's full name plus "_" plus the id; for example, id 7 ends
        // in "EditMenuItem_7". The dot shows only when app_is_update is true and that key is still
        // false.
        if (ConfigMng.getInstance().getBoolean("app_is_update", false) && !ConfigMng.getInstance().getBoolean(EditMenuItem.class.getName() + "_" + id, false)) {
            ivNewRed.setVisibility(VISIBLE);
            // The dot takes the badge's place; for VIP users this call does nothing.
            setVipVisibility(GONE);
        } else {
            ivNewRed.setVisibility(GONE);
        }
    }

    public void setIcon(int res) {
        if (btnIcon != null) {
            Drawable drawable = DrawableTintUtil.getTintedDrawable(getContext(), res, R.color.color_menu_tint_selector);
            LayoutDirectionUtil.setCompoundDrawables(btnIcon, null, drawable, null, null);
        }
    }

    /**
     * Ignored for VIP users, so this method cannot show the badge to them.
     */
    public void setVipVisibility(int visibility) {
        if (ConfigService.getInstance().getUserModule().isVip()) {
            return;
        }
        ivVip.setVisibility(visibility);
    }

    public void setText(String text) {
        btnIcon.setText(text);
    }

    public void setText(int resId) {
        btnIcon.setText(resId);
    }

    public void setIcon(Drawable drawable) {
        if (btnIcon != null) {
            LayoutDirectionUtil.setCompoundDrawables(btnIcon, null, drawable, null, null);
        }
    }

    /**
     * Marks the id as seen and commits at once, whatever visibility is passed. A later
     * checkShowNewRed with the same id therefore hides the dot.
     */
    public void setRedVisibility(int visibility, int id) {
        ivNewRed.setVisibility(visibility);
        ConfigMng.getInstance().putBoolean(EditMenuItem.class.getName() + "_" + id, true);
        ConfigMng.getInstance().commit();
    }

    /**
     * Tints a mutated drawable so the shared resource keeps its colors. Returns null for null
     * input or if tinting throws.
     */
    public Drawable getImageViewTintList(Drawable drawable, @ColorRes int normalRes) {
        if (null == drawable) {
            return null;
        }
        try {
            return DrawableTintUtil.applyTintList(drawable.mutate(),
                    AppCompatResources.getColorStateList(getContext(), normalRes), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // btnIcon is an ExtTextView, whose setEnabled also switches its text and icon colors.
        btnIcon.setEnabled(enabled);
    }
}
