/*
 * A selectable tile that inflates layout_data_block_item into itself and exposes its parts: a
 * selection frame, an icon, text, download and VIP badges, a circular progress ring and a show-bar
 * icon. Every constructor calls initView, which inflates the layout and looks up the children, so
 * the other methods assume those lookups succeeded. Callers change state through setters that
 * toggle visibility or recolor the selection card, check mark, text and show bar from color
 * resources. VIP badge visibility combines the user's VIP status from ConfigService with the
 * defaultVip flag.
 */
package com.pelvovik.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cylerix.core.module.ConfigService;
import com.pelvovik.R;
import com.pelvovik.ui.CircularProgressView;

import common.view.util.ViewFinder;

public class DataBlockView extends FrameLayout {
    public CardView cardSelect, block;
    public CircularProgressView progressView;
    public ImageView ivVip, ivDown, ivSelect, ivShowBar, ivIcon;
    public TextView tvText;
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
     * Field initializers run before a constructor body, so defaultVip is already true here. At
     * construction the badge is therefore hidden for a VIP user, and setDefaultVip only affects
     * later showVip calls.
     */
    public final void initView(@Nullable AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_data_block_item,this);
        cardSelect = (CardView) ViewFinder.find(this,R.id.viewSelect);
        ivSelect = (ImageView) ViewFinder.find(this,R.id.ivSelect);
        ivIcon = (ImageView) ViewFinder.find(this,R.id.iv_icon);
        progressView = (CircularProgressView) ViewFinder.find(this,R.id.view_progress);
        ivVip = (ImageView) ViewFinder.find(this,R.id.ivVip);
        ivDown = (ImageView) ViewFinder.find(this,R.id.ivDown);
        ivShowBar = (ImageView) ViewFinder.find(this,R.id.ivShowBar);
        tvText = (TextView) ViewFinder.find(this,R.id.tvText);
        block = (CardView) ViewFinder.find(this,R.id.block_card);
        if (ConfigService.getInstance().getUserModule().isVip() && defaultVip) {
            ivVip.setVisibility(GONE);
        }
    }

    /**
     * Shows the ring for any value other than 100 and hides it at exactly 100. For example,
     * setProgress(40) makes it visible at 40, and a later setProgress(100) hides it while still
     * storing 100.
     */
    public void setProgress(int value){
        if(progressView.getVisibility()==GONE){
            progressView.setVisibility(VISIBLE);
        }
        if(value==100){
            progressView.setVisibility(GONE);
        }
        progressView.setProgress(value);

    }
    /**
     * Deselecting makes the frame INVISIBLE, so it keeps its space, but removes the check mark
     * with GONE.
     */
    public void setSelect(boolean isSelect){
        if(isSelect){
            ivSelect.setVisibility(VISIBLE);
            cardSelect.setVisibility(VISIBLE);
        }else {
            ivSelect.setVisibility(GONE);
            cardSelect.setVisibility(INVISIBLE);
        }
    }

    /**
     * Toggles only the frame and leaves the check mark as it is.
     */
    public void setViewSelect(boolean isSelect) {
        if(isSelect){
            cardSelect.setVisibility(VISIBLE);
        } else {
            cardSelect.setVisibility(INVISIBLE);
        }
    }

    /**
     * Does nothing in this view.
     */
    public void tranSelect() {
    }
    public void setSelectColor(@ColorRes int color){
        cardSelect.setCardBackgroundColor(ContextCompat.getColor(getContext(),color));
    }

    /**
     * Applies one color to the selection card, the check mark's background and the text
     * background.
     */
    public void setTextBackGroundColor(@ColorRes int color) {
        setSelectColor(color);
        // mutate gives this view its own drawable state, so the new color does not spread to other
        // views that share the same background. The cast requires ivSelect's background to be a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) ivSelect.getBackground().mutate();
        int tempColor = ContextCompat.getColor(getContext(),color);
        drawable.setColor(tempColor);
        ivSelect.setBackground(drawable);
        tvText.setBackgroundColor(tempColor);
    }

    public void setShowBarBackGroundColor(@ColorRes int color,double alpha) {
        setSelectColor(color);
        ivShowBar.setBackgroundColor(ContextCompat.getColor(getContext(),color));
        // The alpha argument only acts as a switch. Any positive value applies the fixed alpha 178
        // on the Drawable 0 to 255 scale, and zero or a negative value leaves the color's own
        // alpha.
        if (alpha > 0) {
            Drawable drawable = ivShowBar.getBackground().mutate();
            drawable.setAlpha(178);
            ivShowBar.setBackground(drawable);
        }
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
    public void setShowBarResourceCheck() {
        ivShowBar.setImageResource(R.drawable.svg_checkmark_1_20dp);
    }

    public void setText(int res){
        tvText.setText(res);
    }

    public CircularProgressView getProgressView(){
        return progressView;
    }

    public ImageView getShowBar(){
        return ivShowBar;
    }

    public void setText(String str){
        tvText.setText(str);
        // Also fires tvText's click handling, so any click listener set on it runs on every text
        // change.
        tvText.performClick();
    }
    public void showText(boolean isShow){
        // When hiding, the card and check mark are first reset to color c5. A later showText(true)
        // keeps that color until another setter recolors them.
        if(!isShow){
            int cl = ContextCompat.getColor(getContext(),R.color.c5);
            cardSelect.setCardBackgroundColor(cl);
            GradientDrawable drawable = (GradientDrawable) ivSelect.getBackground().mutate();
            drawable.setColor(cl);
            ivSelect.setBackground(drawable);
        }

        tvText.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showVip(boolean showVip){
        boolean isVip = ConfigService.getInstance().getUserModule().isVip();
        // A VIP user sees no badge while defaultVip is true; otherwise the showVip argument
        // decides.
        if(isVip && defaultVip){
            ivVip.setVisibility(GONE);
        }else {
            ivVip.setVisibility(showVip ? VISIBLE : GONE);
        }
    }

    public void showDown(boolean isShow){
        if(isShow){
            ivDown.setVisibility(VISIBLE);
        }else {
            ivDown.setVisibility(GONE);
        }
    }

    public void showBar(boolean isShow){
        ivShowBar.setVisibility(isShow?VISIBLE:GONE);
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    /**
     * Read by showVip; setting it to false lets VIP users still see the badge.
     */
    public boolean defaultVip= true;

    public void setBlockCardRadius(int px) {
        block.setRadius(px);
    }

    public void setDefaultVip(boolean defaultVip) {
        this.defaultVip = defaultVip;
    }
}
