package image.transform;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import app.image.BitmapBlur;
import l.f.a.m.c;
import l.f.a.m.k.x.e;
import l.f.a.m.l.d.f;
import l.f.a.m.l.d.y;
import l.f.a.s.j_2;

//模糊变幻
public class BlurTransform extends f{
	
	/**
	 * Hashed with the radius into the disk cache key; changing these bytes or their charset makes
	 * earlier cached results unreachable.
	 */
	public static final byte[] cacheKeyBytes = "com.bumptech.glide.load.resource.bitmap.GlideBlurTransForm".getBytes(c.a_4);
	
	public int radius = 10;
	
	public BlurTransform(int radius){
		this.radius = radius;
	}
	
	@Override
	public Bitmap transform(e pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap result = y.b(pool, toTransform, outWidth, outHeight);
		return blur(result);
	}
	
	/**
	 * Returns null for a null source or when blurring runs out of memory, so callers must accept a
	 * null bitmap.
	 */
	public final Bitmap blur(Bitmap source){
		if(source == null){
			return null;
		}
		try {
			return BitmapBlur.blur(source, radius);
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
		return j_2.o(1215318729, j_2.n(radius));
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(cacheKeyBytes);
		messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
	}

}
