/*
 * Builds one region-limited mosaic or blur filter from a mosaic object and keeps it in sync with
 * that object. The constructor picks the filter class from the mosaic type, sets its timeline
 * range and draw region, and writes the filter's id back to the object as its layer id. The update
 * methods then push a new amount, timeline range or region into every filter held.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import android.graphics.RectF;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.EMosaicObject;

import java.util.ArrayList;

import vdeg.filter.DefaultTransitionFilter;
import vdeg.filter.MosaicFilter;
import vdeg.filter.MosaicFilter2;
import vdeg.filter.PixelateFilter;
import vdeg.filter.RegionFilter;
import vdeg.filter.ThicknessFilter;

/**
 * 马赛克
 */
public class EMosaic implements IShaderFunction {

    private EMosaicObject mosaicObject;
    private ArrayList<RegionFilter> mosaics = new ArrayList<>();

    public EMosaic(final EMosaicObject object) {
        mosaicObject = object;
        RegionFilter blur = null;
        // Block maps to pixelate, triangle and hexagon to two mosaic filters, Gaussian blur to a
        // thickness filter, and watermark removal to a default transition filter that takes no
        // amount.
        switch (object.getMosaicType()) {
        case MOSAIC_BLOCK:
            blur = new PixelateFilter(object.getValue());
            break;
        case MOSAIC_TRIANGLE:
            blur = new MosaicFilter(object.getValue());
            break;
        case MOSAIC_HEXAGON:
            blur = new MosaicFilter2(object.getValue());
            break;
        case MOSAIC_GAUSSIAN_BLUR:
            blur = new ThicknessFilter(object.getValue());
            break;
        case MOSAIC_DEL_WATER_MARK:
            blur = new DefaultTransitionFilter();
            break;
        default:
        }
        blur.setTimelineRange(object.getTimelineStart(), object.getTimelineEnd());
        blur.setRegionOnDraw(object.getShowRectF());
        mosaics.add(blur);
        // Records the filter id on the object so it can later be matched to this layer.
        object.setLayerId(blur.getId());
    }

    @Override
    public int getFunctionId() {
        // Returns the id of the last filter in the list, or 0 when the list is empty.
        if (mosaics.size() > 0) {
            return mosaics.get(mosaics.size() - 1).getId();
        }
        return 0;
    }

    public EMosaicObject getMosaicObject() {
        return mosaicObject;
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        // Returns a copy of the list, so callers cannot add or remove filters held here.
        return new ArrayList<>(mosaics);
    }

    /**
     * Reapplies amount, timeline range and region from the object to each filter; does nothing
     * when there is no object.
     */
    public void update() {
        if (mosaicObject == null) {
            return;
        }
        for (RegionFilter blurFilter : mosaics) {
            blurFilter.setAmount(mosaicObject.getValue());
            blurFilter.setTimelineRange(mosaicObject.getTimelineStart(), mosaicObject.getTimelineEnd());
            blurFilter.setRegionOnDraw(mosaicObject.getShowRectF());
        }
    }

    /**
     * 更新马赛克参数值
     */
    public void update(float value) {
        // Sets the amount on the filters only and does not write it into the object, so a later
        // update() call puts back the object's value.
        for (RegionFilter blurFilter : mosaics) {
            blurFilter.setAmount(value);
        }
    }

    public void update(RectF rectF) {
        for (RegionFilter blurFilter : mosaics) {
            blurFilter.setRegionOnDraw(rectF);
        }
    }

}
