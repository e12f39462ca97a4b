/*
 * Glide transformation that center-crops to the target size and then blurs with ImageSaver.blur at
 * a fixed radius. equals, hashCode and updateDiskCacheKey all depend on the radius, so transforms
 * with different radii get separate memory and disk cache entries.
 */
package image.transform;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import app.permission.ImageSaver;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

//模糊变幻
public class BlurTransform extends BitmapTransformation{
	
	public static final byte[] cacheKeyBytes = "com.bumptech.glide.load.resource.bitmap.GlideBlurTransForm".getBytes(Key.CHARSET);
	
	public int radius = 10;
	
	public BlurTransform(int radius){
		this.radius = radius;
	}
	
	@Override
	public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap result = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		return blur(result);
	}
	
	public final Bitmap blur(Bitmap source){
		if(source == null){
			return null;
		}
		try {
			// An OutOfMemoryError during blurring yields null instead of a crash; the cropped
			// bitmap is not returned in that case.
			return ImageSaver.blur(null, source, radius);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BlurTransform && radius == ((BlurTransform) o).radius;
	}

	@Override
	public int hashCode() {
		return Util.hashCode(1215318729, Util.hashCode(radius));
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(cacheKeyBytes);
		// The radius is written as four big-endian int bytes after the fixed identifier.
		messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
	}

}
