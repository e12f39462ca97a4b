/*
 * Holds one mosaic entry: its mosaic type, fixed at construction, and a rectangle that may be
 * null.
 */
package com.cylerix.function.mosaic.model;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.cylerix.core.models.type.MosaicType;

public class MOModel {

    private RectF mRectF;
    private final MosaicType mType;

    public MOModel(RectF rectF, @NonNull MosaicType type) {
        mRectF = rectF;
        mType = type;
    }

    public RectF getRectF() {
        return mRectF;
    }

    public MosaicType getType() {
        return mType;
    }
}
