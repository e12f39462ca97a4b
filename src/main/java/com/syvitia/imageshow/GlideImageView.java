/*
 * An AppCompatImageView whose three constructors pass straight to the superclass and whose
 * getMyTag and setMyTag hand the tag object to ViewTagHelper rather than holding it in a field.
 * ImageShow wraps such views in an ImageTarget.
 */
package com.syvitia.imageshow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import l.common.image.ViewTagHelper;

/**
 * ImageView whose own tag is kept through ViewTagHelper.
 * */
public class GlideImageView extends AppCompatImageView {

	public GlideImageView(Context context) {
		super(context);
	}

	public GlideImageView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public GlideImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Object getMyTag() {
		return ViewTagHelper.getTag(this);
	}

	public void setMyTag(Object object) {
		ViewTagHelper.setTag(this, object);
	}

}
