/*
 * Selectable item tile that inflates the shared block-item layout into itself and caches each part
 * in a public field. Its setters drive the selection frame and check icon, download progress, VIP
 * badge, download arrow, a show-bar icon with four image states, and a text label. Every
 * constructor calls initView, so the fields are ready before any setter runs. The color setters
 * keep three places in step: the frame card, the check icon's shape background and the label
 * background. The VIP badge is hidden for VIP users at creation and in showVip.
 */
package com.cylerix.view.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.module.ConfigService;
import com.cylerix.view.CircularProgressView;

import app.media.EditorUtils;

public class DataBlockView extends FrameLayout {
    public DataBlockView(@NonNull Context context) {
        super(context);
        initView(null);
    }

    public DataBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DataBlockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DataBlockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Inflates with attachToRoot, so the children land directly in this view; attrs is passed in
     * but not read.
     */
    public final void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_data_block_item, this);
        selectCard = (CardView) EditorUtils.findView(this, R.id.viewSelect);
        ivSelect = (ImageView) EditorUtils.findView(this, R.id.ivSelect);
        ivIcon = (ImageView) EditorUtils.findView(this, R.id.iv_icon);
        progressView = (CircularProgressView) EditorUtils.findView(this, R.id.view_progress);
        ivVip = (ImageView) EditorUtils.findView(this, R.id.ivVip);
        ivDown = (ImageView) EditorUtils.findView(this, R.id.ivDown);
        ivShowBar = (ImageView) EditorUtils.findView(this, R.id.ivShowBar);
        tvText = (TextView) EditorUtils.findView(this,R.id.tvText);
        blockCard = (CardView) EditorUtils.findView(this,R.id.block_card);
        // Hides the badge for VIP users before any caller has asked for it.
        if (ConfigService.getInstance().getToolsModule().isVip()) {
            ivVip.setVisibility(GONE);
        }
    }

    public ImageView ivSelect;

    public void tranSelect(){}

    public ImageView ivIcon;
    public ImageView ivVip;
    public CircularProgressView progressView;
    public CardView selectCard;
    public ImageView ivDown;
    public ImageView ivShowBar;
    public CardView blockCard;
    public TextView tvText;

    public CircularProgressView getProgressView() {
        return progressView;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }
    /**
     * 置圆角大小
     */
    public void setBlockCardRadius(int radius){
        blockCard.setRadius(radius);
    }

    /**
     * 设置是否选中状态
     */
    public void setViewSelect(boolean isSelect) {
        // INVISIBLE keeps the frame's layout space, so the tile does not shift when selection
        // toggles.
        if (isSelect) {
            selectCard.setVisibility(VISIBLE);
        } else {
            selectCard.setVisibility(INVISIBLE);
        }
    }

    /**
     * 是否进度
     */
    public void setProgress(int progress) {
        // The ring is shown if needed, then hidden at exactly 100 before the value is stored. For
        // example, 40 stays visible, 100 hides it, and a later 30 shows it again.
        if (progressView.getVisibility() == GONE) {
            progressView.setVisibility(VISIBLE);
        }
        if(progress == 100){
            progressView.setVisibility(GONE);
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
     * 是否显示选中框
     */
    public void setSelect(boolean isShow) {
        // Showing selection reveals both the frame card and the check icon. Hiding makes the frame
        // INVISIBLE, which keeps its space, but the icon GONE.
        if (isShow) {
            ivSelect.setVisibility(VISIBLE);
            selectCard.setVisibility(VISIBLE);
        } else {
            selectCard.setVisibility(INVISIBLE);
            ivSelect.setVisibility(GONE);
        }
    }

    public void showDown(boolean isShow){
        if (isShow){
            ivDown.setVisibility(VISIBLE);
        }else {
            ivDown.setVisibility(GONE);
        }
    }


    public ImageView getShowBar(){
        return ivShowBar;
    }

    public void showBar(boolean isShow) {
        ivShowBar.setVisibility(isShow?VISIBLE:GONE);
    }
    public void setShowBarOpen(){
        ivShowBar.setImageResource(R.drawable.svg_return_down_1);
    }
    public void setShowBarClose(){
        ivShowBar.setImageResource(R.drawable.svg_transparency_adj_1);
    }
    public void setShowBarEdit(){
        ivShowBar.setImageResource(R.drawable.svg_ve_edit_1);
    }
    public void setShowBarResourceCheck(){
        ivShowBar.setImageResource(R.drawable.svg_checkmark_1_20dp);
    }
    public void setShowBarBackGroundColor(int color,double opacity){
        // The frame card takes the same color resource as the bar background.
        setSelectColor(color);
        ivShowBar.setBackgroundColor(ContextCompat.getColor(getContext(), color));
        // Any positive opacity applies the fixed alpha 0xB2 (178 of 255), and the actual value is
        // ignored. mutate keeps the alpha on this view's own background.
        if (opacity > 0){
            Drawable shapeDrawable = ivShowBar.getBackground().mutate();
            shapeDrawable.setAlpha(0xB2);
            ivShowBar.setBackground(shapeDrawable);
        }
        }

    /**
     * 置是否显示文字
     */
    public void showText(boolean isShow){
        if (!isShow){
            // Hiding the label resets both the frame card and the check icon's shape to color c5;
            // showing it leaves both colors as they were.
            int bgColor = ContextCompat.getColor(getContext(),R.color.c5);
            selectCard.setCardBackgroundColor(bgColor);
            // The cast requires ivSelect's background to be a GradientDrawable, or it throws
            // ClassCastException. mutate keeps the color change on this tile's own copy of the
            // shape.
            GradientDrawable shapeDrawable = (GradientDrawable) ivSelect.getBackground().mutate();
            shapeDrawable.setColor(bgColor);
            ivSelect.setBackground(shapeDrawable);
        }
        tvText.setVisibility(isShow?VISIBLE:GONE);
    }
    /**
     * 置文字背景颜色
     */
    public void setTextBackGroundColor(int colorId){
        // The frame card, the check icon's shape and the label all take one resolved color;
        // colorId must be a color resource id.
        setSelectColor(colorId);
        GradientDrawable shapeDrawable = (GradientDrawable) ivSelect.getBackground().mutate();
        int bgColor = ContextCompat.getColor(getContext(), colorId);
        shapeDrawable.setColor(bgColor);
        ivSelect.setBackground(shapeDrawable);
        tvText.setBackgroundColor(bgColor);
    }

    public void setSelectColor(int colorId) {
        selectCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * 置文字
     */
    public void setText(String text){
        tvText.setText(text);
        // performClick fires any click listener set on the label after each text change.
        tvText.performClick();
    }
    public void setText(@StringRes int stringRes){
        tvText.setText(stringRes);
    }
}
