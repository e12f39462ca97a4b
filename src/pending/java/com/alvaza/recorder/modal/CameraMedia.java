/*
 * Wraps an Overlay.Data as a video media object and writes clip and video rectangles back into
 * that data. Size and angle come from the data at construction and on each refresh; rectangles are
 * written only once bindGroup has attached an ImageLayer. refresh, bindGroup and release share
 * this object's lock.
 */
package com.alvaza.recorder.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.internal.GroupBinder;
import com.alvaza.models.internal.ImageLayer;
import com.alvaza.recorder.EditorHolder;
import com.alvaza.utils.MiscUtils;

public class CameraMedia extends MediaObject {
	/**
	 * Set only in bindGroup and cleared by release; while null, applyClipRect writes nothing.
	 */
	private ImageLayer imageLayer;

	private Overlay.Data data;

	public CameraMedia(Overlay.Data data) {

		applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE, data.getWidth(), data.getHeight(),
				data.getAngle());
		this.data = data;
	}

	private void applyActualRect(Rect dst) {

		Log.d("RecorderCore(CameraMedia)", "applyActualRect angle: "+getOriginalAngle());
		// Angles that are multiples of 180 keep the rectangle as is. For original angle 90 the
		// matrix rotates by 270, sending (x, y) to (y, -x), and the translate by the internal
		// height yields (y, H - x); with H = 100, point (10, 20) lands at (20, 90).
		if(getOriginalAngle() % 180 != 0) {
			Matrix mt = new Matrix();
			float angle = 360 - getOriginalAngle();
			mt.preRotate(angle);
			if(angle == 270f){
				mt.postTranslate(0, getHeightInternal());
			} else {
				mt.postTranslate(getWidthInternal(), 0);
			}

			RectF f = new RectF(dst);
			mt.mapRect(f);
			f.round(dst);
			Log.d("RecorderCore(CameraMedia)", String.format("applyActualRect  clip:%s,size internal(%d,%d)",dst,getWidthInternal(),getHeightInternal()));
		}
	}

    private void applyClipRect() {
        if (imageLayer != null) {
            Rect dst;
            if (null == getClipRectF() || getClipRectF().isEmpty()) {
                dst = new Rect();
				MiscUtils.fixClipRect(imageLayer.getAspectRatio(), getWidth(), getHeight(), dst);
				Log.d("RecorderCore(CameraMedia)", String.format("fixClipRect , layer aspect:%f,size(%d,%d),clip:%s",imageLayer.getAspectRatio(),getWidth(),getHeight(),dst.toString()));
				applyActualRect(dst);
                data.setClipRect(dst);

            } else {
                // The stored float clip is truncated to whole pixels before rotation.
                dst = new Rect((int) getClipRectF().left, (int) getClipRectF().top, (int) getClipRectF().right,
                        (int) getClipRectF().bottom);

				applyActualRect(dst);

                data.setClipRect(dst);
			}

            // For rotated media the video rectangle is left as it was.
            if(getOriginalAngle()%180 == 0) {
                dst = new Rect(0, 0, EditorHolder.getInstance().getEditor().getVideoWidth(),
                        EditorHolder.getInstance().getEditor().getVideoHeight());
                data.setVideoRect(dst);
            }

        }
	}

	@Override
	public void refresh() {
		synchronized (CameraMedia.this) {
			applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE, data.getWidth(), data.getHeight(),
					data.getAngle());
			applyClipRect();
		}
	}

	@Override
	public void bindGroup(GroupBinder groupBinder, ImageLayer imageLayer) {
		synchronized (CameraMedia.this) {

			MGroup group;
			// Without a visual group nothing is bound and imageLayer stays unset.
			if (data.getVisualM() != null
					&& (group = (MGroup) data.getVisualM().getGroup()) != null) {
				this.imageLayer = imageLayer;
				groupBinder.bind(group);
				group.setRefId((Object) this.imageLayer.getRefId());
				applyClipRect();
			}
		}
	}

	@Override
	public void release() {
		synchronized (CameraMedia.this) {
			imageLayer = null;
		}
	}
	

}
