package com.syvitia.imageshow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.concurrent.ExecutionException;

import l.common.image.ImageLoader;
import l.common.image.ImageRequest;
import l.common.image.ImageRes;
import l.common.image.ImageTarget;
import image.transform.BlurTransform;
import image.transform.RoundTransform;
import app.editor.log.DeviceUtil;
import app.editor.log.FileUtils2;
import l.f.a.c;
import l.f.a.h_2;
import l.f.a.m.l.d.w_2;
import l.f.a.q.g_2;

/**
 * Process-wide image loading front end. Its cache fields are read by MyAppGlideModule, and its
 * three option sets are built once and then reused by every load call.
 */
public class ImageShow {

	public static ImageShow instance = null;


	public String cachePath;
	public int cacheSize;

	public g_2 baseOptions;
	public g_2 fitOptions;
	public g_2 preloadOptions;

	public ImageConfigProvider configProvider;

	/**
	 * The null check is done twice, once inside the class lock, so concurrent first calls end up
	 * sharing one instance.
	 */
	public static ImageShow getInstance() {
		if (instance == null) {
			synchronized (ImageShow.class) {
				if (instance == null) {
					instance = new ImageShow();
				}
			}
		}

		return instance;
	}

	public static int getLargeMemoryClass(ActivityManager activityManager) {
		return activityManager.getLargeMemoryClass();
	}

	/**
	 * The result is at least minCacheSize, or a fifth of the heap class otherwise. The large class
	 * is used only when the app's manifest asks for a large heap. Example: a memory class of 256
	 * gives 1024*1024*256/5 = 53687091 bytes, about 51 MB.
	 */
	public static int calculateCacheSize(Context context, int minCacheSize) {
		final ActivityManager am = ((ActivityManager) context.getSystemService("activity"));
		int memoryClass = am.getMemoryClass();
		if (DeviceUtil.isHoneycombOrLater() && isLargeHeap(context)) {
			memoryClass = getLargeMemoryClass(am);
		}
		// One fifth of the heap, in bytes.
		return Math.max(minCacheSize, 1024 * 1024 * memoryClass / 5);
	}

	/**
	 * Only an Activity on API 17 or later can be reported as destroyed. Any other context, or an
	 * older device, always gives false, so the load goes ahead.
	 */
	public static boolean isActivityDestroyed(final Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity &&
				((Activity) context).isDestroyed();
	}

	public static boolean isLargeHeap(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
	}

	public void loadBitmapScaled(Context context, String url, ImageScaleType scaleType, GlideImageView imageView) {
		ImageRequest<Bitmap> request = ImageLoader.with(context)
				.b()
				.J0(url)
				.h(l.f.a.m.k.h_2.a)
				.a(getBaseOptions(context));
		applyScaleTypeToRequest(scaleType, request);
		request.y0(new ImageTarget<Bitmap>(imageView));
	}

	public void loadDrawable(Context context, Drawable drawable, ImageView imageView) {
		h_2<Drawable> request = c.u(context)
				.s(drawable)
				.a(getFitOptions(context));
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	//  / use glide to load a local file.
	public void loadFileUri(Context context, String filePath, ImageView imageView, Drawable errorDrawable) {
		// There is no existence or destroyed check here. A missing file is left to the error
		// drawable.
		Uri fileUri = Uri.fromFile(new File(filePath));
		c.u(context)
				.t(fileUri)
				.c()
				.a0(errorDrawable)
				.l(errorDrawable)
				.y0(new ImageTarget(imageView));
	}

	public void loadDrawableWithPlaceholder(Context context, String url, ImageView imageView, int placeholderId,
	                                        l.f.a.q.f<Drawable> requestListener) {
		// Loads into a destroyed Activity are dropped before any request is built. The other load
		// methods that begin with this check follow the same rule.
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			ImageRequest<Drawable> request = ImageLoader.with((Activity) context)
					.w(url)
					.a(getFitOptions(context))
					.Z(placeholderId)
					.k(placeholderId)
					.e()
					.D0(requestListener);
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			// Here the placeholder and error settings are chained onto the object returned by
			// getFitOptions before it is passed in, not onto the request as in the Activity
			// branch.
			ImageRequest<Drawable> request = ImageLoader.with(context)
					.w(url)
					.a(getFitOptions(context)
							.Z(placeholderId)
							.k(placeholderId))
					.e()
					.D0(requestListener);
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadDrawableFromFragment(Fragment fragment, String url, ImageView imageView, int placeholderId,
	                                     l.f.a.q.f<Drawable> requestListener) {
		ImageRequest<Drawable> request = ImageLoader.with(fragment)
				.w(url)
				.a(getFitOptions(fragment.getContext()))
				.Z(placeholderId)
				.k(placeholderId)
				.e()
				.D0(requestListener);
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadSizedWithPlaceholder(Context context, String url, ImageView imageView, int width, int height,
	                                     Drawable errorDrawable) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			ImageRequest<Drawable> request = ImageLoader.with((Activity) context)
					.w(url)
					.a(getFitOptions(context))
					.c()
					.a0(errorDrawable)
					.l(errorDrawable)
					.Y(width, height);
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			ImageRequest<Drawable> request = ImageLoader.with(context)
					.w(url)
					.a(getFitOptions(context)
							.c()
							.a0(errorDrawable)
							.l(errorDrawable))
					.Y(width, height);
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}


	public void loadFileResized(final Context context, String path, ImageView imageView,
	                            Drawable errorDrawable, int round,
	                            int width, int height) {
		// A missing path returns before any request, so the view keeps whatever it showed before.
		if (!FileUtils2.pathExists(path)) {
			return;
		}
		g_2 options = getBaseOptions(context);
		h_2<Drawable> request = c.u(context)
				.t(Uri.fromFile(new File(path)))
				.a(options)
				.c()
				.Y(width, height)
				.k0(new RoundTransform(round))
				.a0(errorDrawable)
				.l(errorDrawable);
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadFileDefault(Context context, File file, ImageView imageView) {
		loadFileWithOptions(context, file, imageView, getFitOptions(context));
	}

	public void loadFileWithOptions(Context context, File file, ImageView imageView, g_2 options) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			h_2<Drawable> request = c.t((Activity) context)
					.u(file)
					.a(options);
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			h_2<Drawable> request = c.u(context)
					.u(file)
					.a(options);
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadWithOptions(Context context, String url, ImageView imageView, g_2 options) {
		if (isActivityDestroyed(context)) {
			return;
		}
		loadWithOptionsAndListener(context, url, imageView, options, null);
	}

	public void loadWithOptionsAndListener(Context context, String url, ImageView imageView,
	                                       g_2 options, l.f.a.q.f requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		h_2<Drawable> request = c.u(context)
				.w(url)
				.a(options);
		// A null listener is allowed and simply not attached.
		if (requestListener != null) {
			request.D0(requestListener);
		}
		// With null options there are no options to copy from, so this step is skipped.
		if (options != null) {
			request.Z(options.x());
			request.k(options.o());
		}
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadIntoViewScaled(Context context, String url, ImageView imageView, ImageScaleType scaleType) {
		g_2 options = getFitOptions(context);
		applyScaleType(scaleType, options);
		c.v(imageView)
				.w(url)
				.a(options)
				.B0(imageView);
	}

	public void loadIntoView(Context context, String url, GlideImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			h_2<Drawable> request = c.t((Activity) context).w(url).a(getFitOptions(context));
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			h_2<Drawable> request = c.u(context).w(url).a(getFitOptions(context));
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	/**
	 * There is no view target. The decoded bitmap reaches the caller only through requestListener.
	 */
	public void loadBitmapListener(Context context, String url, l.f.a.q.f<Bitmap> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		h_2<Bitmap> request = c.u(context).b()
				.J0(url)
				.a(getFitOptions(context))
				.D0(requestListener);
		request.O0();
	}

	public void loadBitmapUriListener(Context context, Uri uri, l.f.a.q.f<Bitmap> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		h_2<Bitmap> request = c.u(context).b()
				.F0(uri)
				.a(getFitOptions(context))
				.D0(requestListener);
		request.O0();
	}

	public void preloadFile(Context context, String url, l.f.a.q.f<File> requestListener) {
		// A null context is ignored silently rather than rejected.
		if (context != null && !isActivityDestroyed(context)) {
			c.u(context)
					.m(url)
					.a(getPreloadOptions(context))
					.D0(requestListener)
					.O0();
		}
	}

	//  / load Bitmap
	public void loadBitmap(Context context, String url, GlideImageView imageView) {
		h_2<Bitmap> request = c.u(context).b()
				.J0(url)
				.a(getBaseOptions(context));
		request.y0(new ImageTarget<Bitmap>(imageView));
	}

	public void loadBitmapIntoView(Context context, String url, ImageScaleType scaleType, ImageView imageView) {
		ImageRequest<Bitmap> request = ImageLoader.with(context)
				.b()
				.J0(url);
		applyScaleTypeToRequest(scaleType, request);
		request.y0(new ImageTarget<Bitmap>(imageView));
	}

	public void loadDrawableWithFallback(Context context, String url, GlideImageView imageView, Drawable errorDrawable,
	                                     l.f.a.q.f<Drawable> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		g_2 requestOptions = getFitOptions(context);
		requestOptions.a0(errorDrawable);
		requestOptions.l(errorDrawable);
		h_2<Drawable> request = c.u(context)
				.h()
				.J0(url)
				.a(requestOptions)
				.D0(requestListener);
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadBitmapTransformed(Context context, String url, ImageView imageView, int width,
	                                  int height, Drawable errorDrawable) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			ImageRequest<Bitmap> request = ImageLoader.with((Activity) context)
					.b()
					.J0(url)
					.a(getFitOptions(context))
					.c()
					.a0(errorDrawable)
					.l(errorDrawable)
					.Y(width, height);
			request.y0(new ImageTarget<Bitmap>(imageView));
		} else {
			ImageRequest<Bitmap> request = ImageLoader.with(context)
					.b()
					.J0(url)
					.a(getFitOptions(context)
							.c()
							.a0(errorDrawable)
							.l(errorDrawable))
					.Y(width, height);
			request.y0(new ImageTarget<Bitmap>(imageView));
		}
	}

	public void loadBitmapCallback(Context context, String url, ImageView imageView,
	                               l.f.a.q.f<Bitmap> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		h_2<Bitmap> request = c.u(context).b()
				.J0(url)
				.a(getFitOptions(context))
				.D0(requestListener);
		request.y0(new ImageTarget<Bitmap>(imageView));
	}

	//  load image thumb then origin.
	public void loadThumbnail(Context context, String imgUrl, String thumbnailUrl, int widthPx, int heightPx,
	                          ImageView imageView) {
		// The main image is requested without the explicit size, and only the thumbnail request is
		// limited to widthPx by heightPx.
		ImageRequest request = ImageLoader.with(context)
				.h()
				.J0(imgUrl)
				.c();
		// An empty or null thumbnailUrl skips the thumbnail, and only the full image is loaded.
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			ImageRequest thumbRequest = ImageLoader.with(context)
					.h()
					.Y(widthPx, heightPx)
					.J0(thumbnailUrl);
			request.Q0(thumbRequest);
		}
		request.y0(new ImageTarget<>(imageView));
	}

	public void loadGifFromFragment(Fragment fragment, int resourceId, ImageView imageView) {
		h_2<Drawable> request = c.w(fragment)
				.v(resourceId)
				.e();
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadGifFromActivity(Activity activity, int resourceId, ImageView imageView) {
		if (isActivityDestroyed(activity)) {
			return;
		}
		h_2<Drawable> request = c.t(activity)
				.v(resourceId)
				.e();
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadGifResource(Context context, int resId, ImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		h_2<Drawable> request = c.u(context)
				.v(resId)
				.e();
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadForFragment(Fragment fragment, String url, ImageView imageView) {
		g_2 requestOptions = getFitOptions(fragment.getContext());

		h_2<Drawable> request = c.v(imageView)
				.w(url)
				.a(requestOptions);
		request.B0(imageView);
	}

	public void loadResourceInto(Context context, int resId, GlideImageView glideImageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		h_2<Drawable> request = c.u(context)
				.v(resId);
		request.y0(new ImageTarget<Drawable>(glideImageView));
	}

	//  the second transformation is only added when mode > 0.
	public void loadRounded(Context context, ImageView imageView, String url, int round, int mode) {
		l.f.a.m.d content;
		if (mode > 0) {
			content = new l.f.a.m.d<>(new BlurTransform(round), new w_2(mode));
		} else {
			content = new l.f.a.m.d<>(new BlurTransform(round));
		}
		// context must be an Activity, because the cast throws ClassCastException for any other
		// context.
		ImageRequest<Drawable> request = ImageLoader.with((Activity) context)
				.w(url)
				.a(g_2.p0(content));
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadResourceScaled(Context context, Integer resId, ImageView imageView,
	                               ImageScaleType scaleType) {
		g_2 requestOptions = getFitOptions(context);
		applyScaleType(scaleType, requestOptions);
		h_2<Drawable> request = c.u(context)
				.v(resId)
				.a(requestOptions);
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadWithPlaceholderId(Context context, String url, ImageView imageView,
	                                  ImageScaleType scaleType, int placeId) {
		g_2 requestOptions = getFitOptions(context);
		requestOptions.Z(placeId);
		applyScaleType(scaleType, requestOptions);
		c.v(imageView)
				.w(url)
				.a(requestOptions)
				.B0(imageView);
	}

	public void loadResourceTransformed(Context context, int resId, ImageView imageView, int round,
	                                    Drawable drawable) {
		ImageRequest<Drawable> request = ImageLoader.with(context)
				.v(resId)
				.a(getFitOptions(context)
						.a0(drawable)
						.l(drawable))
				.c()
				.k0(new RoundTransform(round));
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadResourceTransformedActivity(Activity activity, int resId, ImageView imageView,
	                                            int round, Drawable drawable) {
		ImageRequest<Drawable> request = ImageLoader.with(activity)
				.v(resId)
				.a(getFitOptions(activity)
						.a0(drawable)
						.l(drawable))
				.c()
				.k0(new RoundTransform(round));
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadImageTransformed(Context context, String url, ImageView imageView, int round,
	                                 Drawable drawable) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			ImageRequest<Drawable> request = ImageLoader.with((Activity) context)
					.w(url)
					.a(getFitOptions(context))
					.c()
					.k0(new RoundTransform(round))
					.a0(drawable)
					.l(drawable);
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			ImageRequest<Drawable> request = ImageLoader.with(context)
					.w(url)
					.a(getFitOptions(context)
							.c()
							.k0(new RoundTransform(round))
							.a0(drawable)
							.l(drawable));
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadImage(Context context, String url, ImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			ImageRequest<Drawable> request = ImageLoader.with((Activity) context)
					.w(url)
					.a(getFitOptions(context))
					.c()
					.Z(ImageRes.defaultImage)
					.k(ImageRes.defaultImage);
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			ImageRequest<Drawable> request = ImageLoader.with(context)
					.w(url)
					.a(getFitOptions(context)
							.c()
							.Z(ImageRes.defaultImage)
							.k(ImageRes.defaultImage));
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadImageResized(Context context, String url, ImageView imageView, int width, int height) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			ImageRequest<Drawable> request = ImageLoader.with((Activity) context)
					.h()
					.J0(url)
					.a(getFitOptions(context))
					.c()
					.Z(ImageRes.defaultImage)
					.k(ImageRes.defaultImage)
					.Y(width, height);
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			ImageRequest<Drawable> request = ImageLoader.with(context)
					.h()
					.J0(url)
					.a(getFitOptions(context)
							.c()
							.Z(ImageRes.defaultImage)
							.k(ImageRes.defaultImage))
					.Y(width, height);
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadImageSized(Context context, String url, ImageView imageView, int width, int height) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			h_2<Drawable> request = c.t((Activity) context)
					.w(url)
					.a(getFitOptions(context))
					.Y(width, height);
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			h_2<Drawable> request = c.u(context)
					.w(url)
					.a(getFitOptions(context))
					.Y(width, height);
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadUrlWithPlaceholder(Context context, String url, ImageView imageView, Drawable errorDrawable) {
		h_2<Drawable> request = c.u(context)
				.w(url)
				.a(getFitOptions(context))
				.a0(errorDrawable)
				.l(errorDrawable);
		request.y0(new ImageTarget<Drawable>(imageView));
	}

	public void loadUrl(Context context, String url, ImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			h_2<Drawable> request = c.t((Activity) context)
					.w(url)
					.a(getFitOptions(context));
			request.y0(new ImageTarget<Drawable>(imageView));
		} else {
			h_2<Drawable> request = c.u(context)
					.w(url)
					.a(getFitOptions(context));
			request.y0(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadResourceId(Context context, Integer resId, ImageView imageView) {
		g_2 requestOptions = getFitOptions(context);
		c.u(context)
				.v(resId)
				.a(requestOptions)
				.y0(new ImageTarget<Drawable>(imageView));
	}

	/**
	 * Mutates the given options in place. A null or unmatched scale type leaves them unchanged.
	 */
	public void applyScaleType(ImageScaleType scaleType, g_2 options) {
		if (scaleType == ImageScaleType.SCALETYPE_CENTERCROP) {
			options.c();
		} else if (scaleType == ImageScaleType.SCALETYPE_CENTERINSIDE) {
			options.d();
		} else if (scaleType == ImageScaleType.SCALETYPE_CIRCLECROP) {
			options.e();
		} else if (scaleType == ImageScaleType.SCALETYPE_FITCENTER) {
			options.m();
		}
	}

	/**
	 * Mutates the given request in place. A null or unmatched scale type leaves it unchanged.
	 */
	public final void applyScaleTypeToRequest(ImageScaleType scaleType, ImageRequest request) {
		if (scaleType == ImageScaleType.SCALETYPE_CENTERCROP) {
			request.c();
		} else if (scaleType == ImageScaleType.SCALETYPE_CENTERINSIDE) {
			request.U0();
		} else if (scaleType == ImageScaleType.SCALETYPE_CIRCLECROP) {
			request.e();
		} else if (scaleType == ImageScaleType.SCALETYPE_FITCENTER) {
			request.c1();
		}
	}

	public void setConfigProvider(ImageConfigProvider configProvider) {
		this.configProvider = configProvider;
	}

	/**
	 * With no provider set, null is returned, and the option builders pass that null on as the
	 * error drawable.
	 */
	public final Drawable getErrorDrawable(Context context) {
		if (configProvider == null) {
			return null;
		}
		return configProvider.getErrorDrawable(context);
	}

	public final Drawable getPlaceholder(Context context) {
		if (configProvider == null) {
			return null;
		}
		return configProvider.getPlaceholder(context);
	}

	public final boolean needsConfigRefresh(Context context) {
		if (configProvider == null) {
			return false;
		}
		return configProvider.shouldRefresh(context);
	}

	/**
	 * This object is cached in a field and shared by all callers. It is rebuilt only on first use
	 * or when the provider asks for a refresh.
	 */
	public final g_2 getPreloadOptions(final Context context) {
		if (preloadOptions == null || needsConfigRefresh(context)) {
			preloadOptions = new g_2()
					.X(Integer.MIN_VALUE)
					.h(l.f.a.m.k.h_2.b);
		}
		// Reapplied on every call, so the placeholder and error drawables follow the provider's
		// current values even when the cached object is reused.
		preloadOptions
				.a0(getPlaceholder(context))
				.l(getErrorDrawable(context));
		return preloadOptions;
	}

	public interface ImageConfigProvider {
		Drawable getPlaceholder(Context context);

		Drawable getErrorDrawable(Context context);

		boolean shouldRefresh(Context context);
	}

	/**
	 * Shared, lazily built options used by most load methods. They are rebuilt only when missing
	 * or when needsConfigRefresh returns true.
	 */
	public final g_2 getFitOptions(final Context context) {
		if (fitOptions == null || needsConfigRefresh(context)) {
			fitOptions = new g_2()
					.i()
					.c()
					.h(l.f.a.m.k.h_2.d);
		}
		fitOptions
				.a0(getPlaceholder(context))
				.l(getErrorDrawable(context));
		return fitOptions;
	}

	/**
	 * Same caching and refresh rule as getFitOptions, but with a different base setup.
	 */
	public final g_2 getBaseOptions(final Context context) {
		if (baseOptions == null || needsConfigRefresh(context)) {
			baseOptions = new g_2()
					.c()
					.h(l.f.a.m.k.h_2.a);
		}
		baseOptions
				.a0(getPlaceholder(context))
				.l(getErrorDrawable(context));
		return baseOptions;
	}

	//  / cache related settings; the second argument is not stored.
	public void setCacheConfig(String cachePath, int cachePeriod, int cacheSize) {
		// These values are only read when MyAppGlideModule applies its options. A cacheSize of 0
		// there means a 250 MB default, and an empty cachePath means the external files path plus
		// "/imagesCache".
		this.cachePath = cachePath;
		this.cacheSize = cacheSize;
	}

	/**
	 * @return true if the image file is cached.
	 */
	public boolean isCached(Context context, String url) {
		// An empty or null url answers false without issuing a request.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			// get() blocks the calling thread until the request completes.
			File result = c.u(context)
					.j()
					.J0(url)
					.a(new g_2()
							.R(true))
					.O0()
					.get();
			return result != null && result.exists();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return false;

	}

	public enum ImageScaleType {
		SCALETYPE_CENTERCROP,
		SCALETYPE_CENTERINSIDE,
		SCALETYPE_CIRCLECROP,
		SCALETYPE_FITCENTER
	}

}
