/*
 * Glide transformation that center-crops to the target size and redraws the result with rounded
 * corners of the given radius. The cropped image is painted through a clamped BitmapShader onto an
 * ARGB_8888 bitmap, so pixels outside the rounded rectangle stay transparent. Cache identity
 * depends on the radius.
 */
package image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

//圆角图形变幻
public class RoundTransform extends BitmapTransformation {
	
	public static final byte[] cacheKeyBytes = "com.bumptech.glide.load.resource.bitmap.GlideRoundTransform".getBytes(Key.CHARSET);
	
	public int radius;
	
	public RoundTransform(int radius){
		this.radius = radius;
	}
	
	@Override
	public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
		return roundCrop(pool, bitmap);
	}
	
	public final Bitmap roundCrop(BitmapPool pool, Bitmap source) {
		if (source == null) return null;
		try {
			// Reuses a pooled bitmap of the same size when one is available, and allocates a new
			// one when the pool returns null.
			Bitmap result = pool.get(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
	        if (result == null) {
	            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	        }
	        Canvas canvas = new Canvas(result);
	        Paint paint = new Paint();
	        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	        paint.setAntiAlias(true);
	        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
	        // The same radius is used for both corner axes, giving circular corners; a radius of
	        // zero draws a plain rectangle.
	        canvas.drawRoundRect(rectF, radius, radius, paint);
	        return result;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
    }

	@Override
	public boolean equals(Object o) {
		return o instanceof RoundTransform && radius == ((RoundTransform) o).radius;
	}

	@Override
	public int hashCode() {
		return Util.hashCode(1882111514, Util.hashCode(radius));
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(cacheKeyBytes);
		// The radius is written as the four bytes of its float form, so 10 contributes the bits of
		// 10.0f rather than those of the int 10.
		messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
	}
}
