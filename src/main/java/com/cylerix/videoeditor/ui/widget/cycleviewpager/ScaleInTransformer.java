/*
 * Scales ViewPager2 pages by their offset from center, so the centered page is full size and pages
 * one or more positions away shrink to scale, with the pivot shifted so a shrinking page leans
 * toward the center.
 */
package com.cylerix.videoeditor.ui.widget.cycleviewpager;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ScaleInTransformer implements ViewPager2.PageTransformer {
    public float scale = 0.85F;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        page.setPivotY(page.getHeight() / 2);
        page.setPivotX(pageWidth / 2);
        if (position < -1.0F) {
            page.setScaleX(this.scale);
            page.setScaleY(this.scale);
            page.setPivotX((float) pageWidth);
        } else if (position <= 1.0F) {

            // On each side the factor runs linearly from scale at -1 or 1 up to 1 at 0. With 0.85
            // and position -0.5 it is 0.925, and the pivot sits at 0.75 of the width.
            if (position < 0.0F) {
                float scaleFactor = this.scale + (1 + position) * (1 - this.scale);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * (-position * 0.5F + 0.5F));
            } else {
                float scaleFactor = this.scale + (1 - position) * (1 - this.scale);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * (1 - position) * .5F);
            }
        } else {
            page.setPivotX(0);
            page.setScaleX(this.scale);
            page.setScaleY(this.scale);
        }
    }
}
