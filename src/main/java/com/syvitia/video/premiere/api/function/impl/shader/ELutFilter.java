/*
 * Lookup filter function built from the lut object's image path and assets flag and limited to its
 * timeline range. The constructor sets only the range; update copies intensity and range, so
 * intensity reaches the filter only through update.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.ELutObject;

import java.util.ArrayList;

import vdeg.filter.LookupFilter;

public class ELutFilter implements IShaderFunction {
    private LookupFilter lutFilter;
    private ELutObject lutObject;

    public ELutFilter(ELutObject lutObject) {
        this.lutObject = lutObject;
        lutFilter = new LookupFilter(lutObject.isFromAssets(), lutObject.getImgPath());
        lutFilter.setTimelineRange(lutObject.getTimelineFrom(), lutObject.getTimelineTo());
    }

    @Override
    public int getFunctionId() {
        return lutFilter.getId();
    }

    public ELutObject getLutObject() {
        return lutObject;
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        ArrayList<FCommonShader> list = new ArrayList<>();
        list.add(lutFilter);
        return list;
    }

    public void update() {
        // Both values are read fresh from the lut object each time, intensity first, then the
        // range.
        lutFilter.setAmount(lutObject.getIntensity());
        lutFilter.setTimelineRange(lutObject.getTimelineFrom(), lutObject.getTimelineTo());
    }
}
