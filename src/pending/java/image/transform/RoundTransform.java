package image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import l.f.a.m.c;
import l.f.a.m.k.x.e;
import l.f.a.m.l.d.f;
import l.f.a.m.l.d.y;
import l.f.a.s.j_2;

//圆角图形变幻
public class RoundTransform extends f {
	
	public static final byte[] cacheKeyBytes = "com.bumptech.glide.load.resource.bitmap.GlideRoundTransform".getBytes(c.a_4);
	
	public int radius;
	
	public RoundTransform(int radius){
		this.radius = radius;
	}
	
	@Override
	public Bitmap transform(e pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap bitmap = y.b(pool, toTransform, outWidth, outHeight);
		return roundCrop(pool, bitmap);
	}
	
	public final Bitmap roundCrop(e pool, Bitmap source) {
		if (source == null) return null;
		try {
			// Reuses a pooled ARGB_8888 bitmap of the source size when one is available, otherwise
			// allocates a new one.
			Bitmap result = pool.c(source.getWidth(),source.getHeight(), Bitmap.Config.ARGB_8888);
	        if (result == null) {
	            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
	        }
	        Canvas canvas = new Canvas(result);
	        Paint paint = new Paint();
	        // The rectangle below matches the source size, so the shader maps source pixels one to
	        // one and CLAMP only affects the edges.
	        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	        paint.setAntiAlias(true);
	        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
	        // radius is used as both corner radii in pixels; 0 gives square corners.
	        canvas.drawRoundRect(rectF, radius, radius, paint);
	        return result;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
    }

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode depend only on radius, so instances with equal radii count as the
		// same transform.
		return o instanceof RoundTransform && radius == ((RoundTransform) o).radius;
	}

	@Override
	public int hashCode() {
		return j_2.o(1882111514, j_2.n(radius));
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		messageDigest.update(cacheKeyBytes);
		// The radius is written as a 4-byte float, so these key bytes differ from an int encoding
		// of the same value.
		messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
	}
}
