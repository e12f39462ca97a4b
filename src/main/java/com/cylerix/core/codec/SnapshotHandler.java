package com.cylerix.core.codec;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvitia.video.framework.api.layer.FVideoLayer;

public class SnapshotHandler {
    /**
     * Nothing in this class reads the flag; captureSnapshot returns null whatever it holds.
     */
    public static boolean snapshotEnabled = false;

	/**
	 * All arguments are ignored, so callers must handle a null bitmap even with valid inputs.
	 */
	public static Bitmap captureSnapshot(FVideoLayer videoLayer, Context context, long dstTimeMS, int width, int height) {
		// No snapshot is produced; callers always get null.
		return null;
	}
}
