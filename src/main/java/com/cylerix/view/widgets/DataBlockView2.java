/*
 * Square tile variant that inflates a second block-item layout holding an animated GIF icon and a
 * gradient text view, alongside the selection frame and check icon, progress ring, VIP badge,
 * download arrow, show-bar icon and label. onMeasure derives the height from the width. isSelected
 * reads back whatever visibility setSelect last gave the frame card, and tranSelect only clears
 * the card's color. The VIP badge can be restyled with setVipStyle, which does nothing for VIP
 * users. showVip hides the badge for them.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.module.ConfigService;
import com.cylerix.view.CircularProgressView;

import app.editor.log.DisplayUtil;
import app.media.EditorUtils;

import pl.droidsonroids.gif.GifImageView;

public class DataBlockView2 extends FrameLayout {

    // Square block: the height always follows the measured width
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec's size is used, whatever its mode. A width of 120 px gives an
        // EXACTLY height spec of 120 px, and the incoming height spec is discarded.
        int before = MeasureSpec.getSize(widthMeasureSpec);
        int height = before;
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public DataBlockView2(@NonNull Context context) {
        super(context);
        initView(null);
    }

    public DataBlockView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DataBlockView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DataBlockView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    public final void initView(AttributeSet attrs) {
        // This layout must provide a GifImageView at iv_icon and a LinearGradientTextView at
        // tv_local_font, or the casts below throw.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_data_block_item2, this);
        selectCard = (CardView) EditorUtils.findView(this, R.id.viewSelect);
        ivSelect = (ImageView) EditorUtils.findView(this, R.id.ivSelect);
        ivIcon = (GifImageView) EditorUtils.findView(this, R.id.iv_icon);
        tvLocalFont = (LinearGradientTextView) EditorUtils.findView(this, R.id.tv_local_font);
        progressView = (CircularProgressView) EditorUtils.findView(this, R.id.view_progress);
        ivVip = (ImageView) EditorUtils.findView(this, R.id.ivVip);
        ivDown = (ImageView) EditorUtils.findView(this, R.id.ivDown);
        ivShowBar = (ImageView) EditorUtils.findView(this, R.id.ivShowBar);
        tvText = (TextView) EditorUtils.findView(this,R.id.tvText);
        // Hides the badge for VIP users before any caller has asked for it.
        if (ConfigService.getInstance().getToolsModule().isVip()) {
            ivVip.setVisibility(GONE);
        }
    }

    public ImageView ivSelect;

    /**
     * Makes the frame card's background transparent without changing its visibility, so isSelected
     * still reports the tile as selected.
     */
    public void tranSelect() {selectCard.setCardBackgroundColor(Color.TRANSPARENT);}


    public GifImageView ivIcon;
    public ImageView ivVip;
    public CircularProgressView progressView;
    public CardView selectCard;
    public ImageView ivDown;
    public ImageView ivShowBar;
    public LinearGradientTextView tvLocalFont;
    public TextView tvText;

    public LinearGradientTextView getTvLocalFont() {
        return tvLocalFont;
    }


    public CircularProgressView getProgressView() {
        return progressView;
    }

    public GifImageView getIvIcon() {
        return ivIcon;
    }

    public View getIvDown() {
        return ivDown;
    }

    /**
     * 是否显示选中框
     */
    public void setSelect(boolean isShow) {
        if (isShow) {
            ivSelect.setVisibility(VISIBLE);
            selectCard.setVisibility(VISIBLE);
        } else {
            selectCard.setVisibility(INVISIBLE);
            ivSelect.setVisibility(GONE);
        }
    }

    @Override
    public boolean isSelected() {
        // Selection comes from the frame card rather than View's own selected flag. INVISIBLE or
        // GONE both count as unselected, and View.setSelected does not change this result.
        return selectCard.getVisibility() == VISIBLE;
    }

    /**
     * 是否进度
     */
    public void setProgress(int progress) {
        // Reaching 100 does not hide the ring here; once shown, it stays until a caller hides it.
        if (progressView.getVisibility() == GONE) {
            progressView.setVisibility(VISIBLE);
        }
        progressView.setProgress(progress);
    }

    /**
     * 是否显示VIP标签， 已经是VIP不显示
     */
    public void showVip(boolean isShow) {
        // The VIP state overrides isShow, so VIP users never get the badge from this call.
        if(ConfigService.getInstance().getToolsModule().isVip()){
            ivVip.setVisibility(GONE);
        }else {
            ivVip.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    /**
     * 设置VIP样式
     */
    public void setVipStyle() {
        setVipStyle(R.drawable.svg_vip_2_8dp);
    }

    public void setVipStyle(int icon) {
        // Returns early for VIP users, so their badge keeps its default look.
        if(ConfigService.getInstance().getToolsModule().isVip()){
            return;
        }
        ivVip.setBackgroundResource(R.drawable.shape_data_vip_bg2);
        // Changes the existing layout params in place to 14 by 15 dp, converted to pixels by
        // DisplayUtil.
        ivVip.getLayoutParams().width = DisplayUtil.dpToPx(14f);
        ivVip.getLayoutParams().height = DisplayUtil.dpToPx(15f);
        ivVip.setImageResource(icon);
        // The tint comes from a color selector, so the icon color can follow the badge's view
        // state.
        ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.color_white_t2_selector);
        ivVip.setImageTintList(colorStateList);
    }

    public void showDown(boolean isShow) {
        if (isShow) {
            ivDown.setVisibility(VISIBLE);
        } else {
            ivDown.setVisibility(GONE);
        }
    }

    public void showIcon(boolean isShow) {
        ivIcon.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showTvLocalFont(boolean isShow) {
        tvLocalFont.setVisibility(isShow ? VISIBLE : GONE);
    }

    public TextView getTvText() {
        return tvText;
    }

    public ImageView getShowBar() {
        return ivShowBar;
    }

    public void setShowBarOpen() {
        ivShowBar.setImageResource(R.drawable.svg_return_down_1);
    }

    public void setShowBarClose() {
        ivShowBar.setImageResource(R.drawable.svg_transparency_adj_1);
    }

    public void setShowBarResourceCheck() {
        ivShowBar.setImageResource(R.drawable.svg_checkmark_1_20dp);
    }

    public void setShowBarBackGroundColor(int color, double opacity) {
        // The frame card gets the resolved color directly. Any positive opacity applies the fixed
        // alpha 0xB2 (178 of 255) to this view's own mutated copy of the bar background.
        selectCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), color));
        ivShowBar.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        if (opacity > 0) {
            Drawable shapeDrawable = ivShowBar.getBackground().mutate();
            shapeDrawable.setAlpha(0xB2);
            ivShowBar.setBackground(shapeDrawable);
        }
    }

    /**
     * 置是否显示文字
     */
    public void showText(boolean isShow) {
        tvText.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 置文字
     */
    public void setText(String text) {
        tvText.setText(text);
    }

    public void setText(@StringRes int stringRes) {
        tvText.setText(stringRes);
    }
}
