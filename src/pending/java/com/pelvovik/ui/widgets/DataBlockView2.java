/*
 * A square tile that inflates layout_data_block_item2 and adds a GIF-capable icon and a gradient
 * text label for local fonts. Every constructor calls initView to inflate the layout and look up
 * the children; the setters then toggle visibility or recolor the selection card and show bar.
 * Selection is not stored in a field: isSelected reads the selection card's visibility, which
 * setSelect controls. The VIP badge depends only on ConfigService's VIP flag, and setVipStyle
 * restyles the badge for non-VIP users.
 */
package com.pelvovik.ui.widgets;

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

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cylerix.core.module.ConfigService;
import com.pelvovik.R;
import com.pelvovik.ui.CircularProgressView;

import common.core.utils.DensityUtils;
import common.view.util.ViewFinder;

import pl.droidsonroids.gif.GifImageView;

public class DataBlockView2 extends FrameLayout {
    public CardView cardSelect;
    public CircularProgressView progressView;
    public LinearGradientTextView tvLocalFont;

    public ImageView ivVip, ivDown, ivSelect, ivShowBar;
    public GifImageView ivIcon;
    public TextView tvText;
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

    public final void initView(@Nullable AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_data_block_item2,this);
        // Each cast assumes the inflated layout's id has that view type; a mismatch throws
        // ClassCastException at construction.
        cardSelect = (CardView) ViewFinder.find(this,R.id.viewSelect);
        ivSelect = (ImageView) ViewFinder.find(this,R.id.ivSelect);
        ivIcon = (GifImageView) ViewFinder.find(this,R.id.iv_icon);
        tvLocalFont = (LinearGradientTextView) ViewFinder.find(this,R.id.tv_local_font);
        progressView = (CircularProgressView) ViewFinder.find(this,R.id.view_progress);
        ivVip = (ImageView) ViewFinder.find(this,R.id.ivVip);
        ivDown = (ImageView) ViewFinder.find(this,R.id.ivDown);
        ivShowBar = (ImageView) ViewFinder.find(this,R.id.ivShowBar);
        tvText = (TextView) ViewFinder.find(this,R.id.tvText);
        // VIP status is read once here; showVip and setVipStyle read it again on each call.
        if (ConfigService.getInstance().getUserModule().isVip()) {
            ivVip.setVisibility(GONE);
        }
    }

    /**
     * A value of 100 does not hide the ring here. It stays visible until a caller hides it through
     * getProgressView.
     */
    public void setProgress(int value){
        if(progressView.getVisibility()==GONE){
            progressView.setVisibility(VISIBLE);
        }
        progressView.setProgress(value);

    }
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
     * Clears the card color without changing its visibility, so isSelected is unaffected.
     */
    public void tranSelect(){
        cardSelect.setCardBackgroundColor(Color.TRANSPARENT);
    }

    public void setShowBarBackGroundColor(@ColorRes int color,double alpha) {
        cardSelect.setCardBackgroundColor(ContextCompat.getColor(getContext(),color));
        ivShowBar.setBackgroundColor(ContextCompat.getColor(getContext(),color));
        // Any positive alpha gives the fixed 178 of 255 on the show bar. The card gets the same
        // color with its alpha unchanged.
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

    public void setShowBarResourceCheck() {
        ivShowBar.setImageResource(R.drawable.svg_checkmark_1_20dp);
    }

    public void setText(int res){
        tvText.setText(res);
    }

    public View getIvDown(){
        return ivDown;
    }

    public GifImageView getIvIcon(){
        return ivIcon;
    }

    public CircularProgressView getProgressView(){
        return progressView;
    }

    public ImageView getShowBar(){
        return ivShowBar;
    }

    public LinearGradientTextView getTvLocalFont() {
        return tvLocalFont;
    }

    public void setText(String str){
        tvText.setText(str);
    }
    public TextView getTvText() {
        return tvText;
    }

    public void showText(boolean isShow){
        tvText.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showTvLocalFont(boolean isShow){
        // Shows or hides the gradient font label independently of tvText.
        tvLocalFont.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showVip(boolean showVip){
        boolean isVip = ConfigService.getInstance().getUserModule().isVip();
        if(isVip){
            ivVip.setVisibility(GONE);
        }else {
            ivVip.setVisibility(showVip ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean isSelected() {
        // Derived from cardSelect: true after setSelect(true), and false after setSelect(false)
        // because that call makes the card INVISIBLE. This overrides View's own selected state for
        // every caller.
        return cardSelect.getVisibility() == View.VISIBLE;
    }

    public void setVipStyle() {
        setVipStyle(R.drawable.svg_vip_2_8dp);
    }

    /**
     * Returns early for VIP users, leaving the badge as initView and showVip set it. Otherwise it
     * sets the badge background, a 14 by 15 dp size converted to pixels, and the given icon tinted
     * with the white selector.
     */
    public void setVipStyle(int res) {
        boolean isVip = ConfigService.getInstance().getUserModule().isVip();
        if (isVip) {
            return;
        }
        ivVip.setBackgroundResource(R.drawable.shape_data_vip_bg2);
        ivVip.getLayoutParams().width = DensityUtils.dpToPx(14);
        ivVip.getLayoutParams().height = DensityUtils.dpToPx(15);
        ivVip.setImageResource(res);
        ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.color_white_t2_selector);
        ivVip.setImageTintList(colorStateList);
    }

    public void showDown(boolean isShow){
        if(isShow){
            ivDown.setVisibility(VISIBLE);
        }else {
            ivDown.setVisibility(GONE);
        }
    }

    public void showIcon(boolean isShow) {
        ivIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Forces the height to equal the width exactly and ignores heightSpec. For example, a
        // width spec of 120 px gives a 120 by 120 tile.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY));
    }
}
