/*
 * Wraps Glide behind one lazily created shared instance whose load methods each build a request
 * from a context, a source and options, then send it into an ImageTarget or straight into the
 * view. Most loads start from one of three cached RequestOptions kept by getFitOptions,
 * getBaseOptions and getPreloadOptions. Each getter rebuilds its options when the optional
 * ImageConfigProvider asks for a refresh and sets the provider's placeholder and error drawables
 * on every call. Many loaders first check isActivityDestroyed and return without loading, and
 * several use Glide.with(Activity) when given an Activity. cachePath and cacheSize are set by
 * setCacheConfig and read by MyAppGlideModule when Glide configures itself.
 */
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

import l.common.image.ImageRes;
import l.common.image.ImageTarget;
import image.transform.BlurTransform;
import image.transform.RoundTransform;
import app.editor.log.DeviceUtil;
import app.editor.log.FileUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ImageShow {

	/**
	 * Created by getInstance on first use; the field is public and not final, so other code can
	 * also replace it.
	 */
	public static ImageShow instance = null;


	/**
	 * Disk cache folder and size in bytes, read by MyAppGlideModule while Glide initializes, so
	 * they only take effect if set before Glide first starts; an empty path or a size of 0 makes
	 * it use its own defaults.
	 */
	public String cachePath;
	public int cacheSize;

	/**
	 * Option sets shared by every request that asks for them; each getter builds its own when null
	 * and rebuilds it when the provider requests a refresh.
	 */
	public RequestOptions baseOptions;
	public RequestOptions fitOptions;
	public RequestOptions preloadOptions;

	/**
	 * When null, requests get null placeholder and error drawables, and cached options are kept
	 * once built because needsConfigRefresh then stays false.
	 */
	public ImageConfigProvider configProvider;

	/**
	 * The unlocked null test skips the lock after the first call; the second test inside the lock
	 * stops two threads that both saw null from each creating an instance.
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

	/**
	 * Heap limit in megabytes for apps that set the large-heap manifest flag.
	 */
	public static int getLargeMemoryClass(ActivityManager activityManager) {
		return activityManager.getLargeMemoryClass();
	}

	/**
	 * Picks the per-app heap limit in megabytes, switching to the large-heap limit when
	 * DeviceUtil.isHoneycombOrLater() holds and the app sets that flag, then converts a fifth of
	 * it to bytes with minCacheSize as the floor. Example: memoryClass 256 gives 1024*1024*256/5 =
	 * 53687091, and with minCacheSize 10485760 the result stays 53687091. The int product stays in
	 * range only while memoryClass is below 2048.
	 */
	public static int calculateCacheSize(Context context, int minCacheSize) {
		final ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		if (DeviceUtil.isHoneycombOrLater() && isLargeHeap(context)) {
			memoryClass = getLargeMemoryClass(am);
		}
		// One fifth of the heap, in bytes.
		return Math.max(minCacheSize, 1024 * 1024 * memoryClass / 5);
	}

	/**
	 * True only for an Activity that is already destroyed; other contexts, and API levels below 17
	 * where Activity.isDestroyed does not exist, give false. Loaders return early on true because
	 * Glide.with rejects a destroyed Activity with an exception.
	 */
	public static boolean isActivityDestroyed(final Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity &&
				((Activity) context).isDestroyed();
	}

	/**
	 * Tests FLAG_LARGE_HEAP in the application info, which reflects android:largeHeap in the
	 * manifest.
	 */
	public static boolean isLargeHeap(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
	}

	/**
	 * The scale type is applied after the base options, so a matching scale type takes the place
	 * of their centerCrop, while a null scaleType leaves centerCrop in effect.
	 */
	public void loadBitmapScaled(Context context, String url, ImageScaleType scaleType, GlideImageView imageView) {
		RequestBuilder<Bitmap> request = Glide.with(context)
				.asBitmap()
				.load(url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.apply(getBaseOptions(context));
		applyScaleTypeToRequest(scaleType, request);
		request.into(new ImageTarget<Bitmap>(imageView));
	}

	public void loadDrawable(Context context, Drawable drawable, ImageView imageView) {
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(drawable)
				.apply(getFitOptions(context));
		request.into(new ImageTarget<Drawable>(imageView));
	}

	//  / use glide to load a local file.
	public void loadFileUri(Context context, String filePath, ImageView imageView, Drawable errorDrawable) {
		// Local files are loaded through a file Uri, with errorDrawable shown both while loading
		// and on failure.
		Uri fileUri = Uri.fromFile(new File(filePath));
		Glide.with(context)
				.load(fileUri)
				.centerCrop()
				.placeholder(errorDrawable)
				.error(errorDrawable)
				.into(new ImageTarget(imageView));
	}

	/**
	 * Loads url circle-cropped, shows placeholderId while loading and on failure, and reports the
	 * outcome to requestListener; circleCrop comes after the fit options, so it takes the place of
	 * their centerCrop.
	 */
	public void loadDrawableWithPlaceholder(Context context, String url, ImageView imageView, int placeholderId,
	                                        RequestListener<Drawable> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// With an Activity, Glide ties the request to that Activity's lifecycle, so it is paused
		// and cleared along with it; any other context goes through Glide.with(Context).
		if (context instanceof Activity) {
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.load(url)
					.apply(getFitOptions(context))
					.placeholder(placeholderId)
					.error(placeholderId)
					.circleCrop()
					.listener(requestListener);
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context)
					.load(url)
					.apply(getFitOptions(context)
							.placeholder(placeholderId)
							.error(placeholderId))
					.circleCrop()
					.listener(requestListener);
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	/**
	 * Same circle-cropped load as loadDrawableWithPlaceholder but tied to the Fragment's
	 * lifecycle; the fit options are read with the Fragment's context, which is null while the
	 * Fragment is not attached.
	 */
	public void loadDrawableFromFragment(Fragment fragment, String url, ImageView imageView, int placeholderId,
	                                     RequestListener<Drawable> requestListener) {
		RequestBuilder<Drawable> request = Glide.with(fragment)
				.load(url)
				.apply(getFitOptions(fragment.getContext()))
				.placeholder(placeholderId)
				.error(placeholderId)
				.circleCrop()
				.listener(requestListener);
		request.into(new ImageTarget<Drawable>(imageView));
	}

	/**
	 * Center-cropped load resized to width x height, with errorDrawable as both the placeholder
	 * and the failure image.
	 */
	public void loadSizedWithPlaceholder(Context context, String url, ImageView imageView, int width, int height,
	                                     Drawable errorDrawable) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.load(url)
					.apply(getFitOptions(context))
					.centerCrop()
					.placeholder(errorDrawable)
					.error(errorDrawable)
					.override(width, height);
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context)
					.load(url)
					.apply(getFitOptions(context)
							.centerCrop()
							.placeholder(errorDrawable)
							.error(errorDrawable))
					.override(width, height);
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}


	public void loadFileResized(final Context context, String path, ImageView imageView,
	                            Drawable errorDrawable, int round,
	                            int width, int height) {
		// Nothing is loaded unless FileUtils2.pathExists accepts path.
		if (!FileUtils2.pathExists(path)) {
			return;
		}
		RequestOptions options = getBaseOptions(context);
		// The file is center-cropped, sized to width x height and given RoundTransform(round),
		// with errorDrawable shown while loading and on failure.
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(Uri.fromFile(new File(path)))
				.apply(options)
				.centerCrop()
				.override(width, height)
				.transform(new RoundTransform(round))
				.placeholder(errorDrawable)
				.error(errorDrawable);
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadFileDefault(Context context, File file, ImageView imageView) {
		// Uses the shared fit options as they are.
		loadFileWithOptions(context, file, imageView, getFitOptions(context));
	}

	public void loadFileWithOptions(Context context, File file, ImageView imageView, RequestOptions options) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.load(file)
					.apply(options);
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context)
					.load(file)
					.apply(options);
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadWithOptions(Context context, String url, ImageView imageView, RequestOptions options) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// Same as loadWithOptionsAndListener with no listener.
		loadWithOptionsAndListener(context, url, imageView, options, null);
	}

	public void loadWithOptionsAndListener(Context context, String url, ImageView imageView,
	                                       RequestOptions options, RequestListener requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// The listener parameter is raw, so it receives the Drawable result of this request.
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(url)
				.apply(options);
		if (requestListener != null) {
			request.listener(requestListener);
		}
		// RequestOptions reports 0 for a placeholder or error id that was never set, so only
		// nonzero ids are copied onto the builder.
		if (options != null) {
			if (options.getPlaceholderId() != 0) {
				request.placeholder(options.getPlaceholderId());
			}
			if (options.getErrorId() != 0) {
				request.error(options.getErrorId());
			}
		}
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadIntoViewScaled(Context context, String url, ImageView imageView, ImageScaleType scaleType) {
		// The clone keeps the scale type on this request only; without it applyScaleType would
		// change the cached fitOptions used by other loads.
		RequestOptions options = getFitOptions(context).clone();
		applyScaleType(scaleType, options);
		// Glide.with(imageView) takes the lifecycle from the view, and the view itself is the
		// target here rather than an ImageTarget.
		Glide.with(imageView)
				.load(url)
				.apply(options)
				.into(imageView);
	}

	public void loadIntoView(Context context, String url, GlideImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			RequestBuilder<Drawable> request = Glide.with((Activity) context).load(url).apply(getFitOptions(context));
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context).load(url).apply(getFitOptions(context));
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadBitmapListener(Context context, String url, RequestListener<Bitmap> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// submit() starts the load with no view, and its returned future is dropped, so the result
		// reaches the caller only through requestListener's onResourceReady or onLoadFailed.
		RequestBuilder<Bitmap> request = Glide.with(context).asBitmap()
				.load(url)
				.apply(getFitOptions(context))
				.listener(requestListener);
		request.submit();
	}

	public void loadBitmapUriListener(Context context, Uri uri, RequestListener<Bitmap> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// Uri form of loadBitmapListener, with the same listener-only delivery.
		RequestBuilder<Bitmap> request = Glide.with(context).asBitmap()
				.load(uri)
				.apply(getFitOptions(context))
				.listener(requestListener);
		request.submit();
	}

	public void preloadFile(Context context, String url, RequestListener<File> requestListener) {
		// Downloads url into Glide's disk cache and passes the cached File to requestListener; a
		// null context or a destroyed Activity skips the call, and later loads of the same url can
		// decode from disk.
		if (context != null && !isActivityDestroyed(context)) {
			Glide.with(context)
					.download(url)
					.apply(getPreloadOptions(context))
					.listener(requestListener)
					.submit();
		}
	}

	//  / load Bitmap
	public void loadBitmap(Context context, String url, GlideImageView imageView) {
		// Bitmap load with the base options into an ImageTarget holding the GlideImageView.
		RequestBuilder<Bitmap> request = Glide.with(context).asBitmap()
				.load(url)
				.apply(getBaseOptions(context));
		request.into(new ImageTarget<Bitmap>(imageView));
	}

	public void loadBitmapIntoView(Context context, String url, ImageScaleType scaleType, ImageView imageView) {
		// No cached options are applied here, so the request has no provider placeholder or error
		// drawable, and without a matching scale type it keeps Glide's defaults.
		RequestBuilder<Bitmap> request = Glide.with(context)
				.asBitmap()
				.load(url);
		applyScaleTypeToRequest(scaleType, request);
		request.into(new ImageTarget<Bitmap>(imageView));
	}

	public void loadDrawableWithFallback(Context context, String url, GlideImageView imageView, Drawable errorDrawable,
	                                     RequestListener<Drawable> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// errorDrawable serves both as the placeholder and as the failure image, and
		// requestListener receives the outcome.
		RequestOptions requestOptions = getFitOptions(context);
		requestOptions.placeholder(errorDrawable);
		requestOptions.error(errorDrawable);
		RequestBuilder<Drawable> request = Glide.with(context)
				.asDrawable()
				.load(url)
				.apply(requestOptions)
				.listener(requestListener);
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadBitmapTransformed(Context context, String url, ImageView imageView, int width,
	                                  int height, Drawable errorDrawable) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			// Bitmap form of loadSizedWithPlaceholder: the decode is center-cropped and sized to
			// width x height.
			RequestBuilder<Bitmap> request = Glide.with((Activity) context)
					.asBitmap()
					.load(url)
					.apply(getFitOptions(context))
					.centerCrop()
					.placeholder(errorDrawable)
					.error(errorDrawable)
					.override(width, height);
			request.into(new ImageTarget<Bitmap>(imageView));
		} else {
			RequestBuilder<Bitmap> request = Glide.with(context)
					.asBitmap()
					.load(url)
					.apply(getFitOptions(context)
							.centerCrop()
							.placeholder(errorDrawable)
							.error(errorDrawable))
					.override(width, height);
			request.into(new ImageTarget<Bitmap>(imageView));
		}
	}

	public void loadBitmapCallback(Context context, String url, ImageView imageView,
	                               RequestListener<Bitmap> requestListener) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// Delivers the Bitmap both to the view through ImageTarget and to requestListener.
		RequestBuilder<Bitmap> request = Glide.with(context).asBitmap()
				.load(url)
				.apply(getFitOptions(context))
				.listener(requestListener);
		request.into(new ImageTarget<Bitmap>(imageView));
	}

	//  load image thumb then origin.
	public void loadThumbnail(Context context, String imgUrl, String thumbnailUrl, int widthPx, int heightPx,
	                          ImageView imageView) {
		// The raw RequestBuilder types let the thumbnail request be attached without matching
		// generics; the main request is center-cropped.
		RequestBuilder request = Glide.with(context)
				.asDrawable()
				.load(imgUrl)
				.centerCrop();
		// With a non-empty thumbnailUrl, a second request sized to widthPx x heightPx is shown
		// while the full image loads and is replaced once it arrives; an empty or null
		// thumbnailUrl leaves a single request.
		if (!TextUtils.isEmpty(thumbnailUrl)) {
			RequestBuilder thumbRequest = Glide.with(context)
					.asDrawable()
					.override(widthPx, heightPx)
					.load(thumbnailUrl);
			request.thumbnail(thumbRequest);
		}
		request.into(new ImageTarget<>(imageView));
	}

	public void loadGifFromFragment(Fragment fragment, int resourceId, ImageView imageView) {
		// Loads a resource id circle-cropped under the Fragment's lifecycle.
		RequestBuilder<Drawable> request = Glide.with(fragment)
				.load(resourceId)
				.circleCrop();
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadGifFromActivity(Activity activity, int resourceId, ImageView imageView) {
		if (isActivityDestroyed(activity)) {
			return;
		}
		// Same circle-cropped resource load, tied to the given Activity.
		RequestBuilder<Drawable> request = Glide.with(activity)
				.load(resourceId)
				.circleCrop();
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadGifResource(Context context, int resId, ImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(resId)
				.circleCrop();
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadForFragment(Fragment fragment, String url, ImageView imageView) {
		// The fragment only supplies the context for reading the fit options;
		// Glide.with(imageView) takes the lifecycle from the view.
		RequestOptions requestOptions = getFitOptions(fragment.getContext());

		RequestBuilder<Drawable> request = Glide.with(imageView)
				.load(url)
				.apply(requestOptions);
		request.into(imageView);
	}

	public void loadResourceInto(Context context, int resId, GlideImageView glideImageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		// Loads resId with no options, so no provider placeholder, error image or crop is applied.
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(resId);
		request.into(new ImageTarget<Drawable>(glideImageView));
	}

	//  the second transformation is only added when mode > 0.
	public void loadRounded(Context context, ImageView imageView, String url, int round, int mode) {
		// round is the argument to BlurTransform, and mode is the RoundedCorners radius in pixels;
		// MultiTransformation runs them in order, blur first. Example: round 10 and mode 20 blur
		// with 10 and then round the corners by 20 pixels, while mode 0 only blurs.
		MultiTransformation content;
		if (mode > 0) {
			content = new MultiTransformation<>(new BlurTransform(round), new RoundedCorners(mode));
		} else {
			content = new MultiTransformation<>(new BlurTransform(round));
		}
		// The cast requires context to be an Activity, and any other Context throws
		// ClassCastException; bitmapTransform makes the blur chain the only transformation.
		RequestBuilder<Drawable> request = Glide.with((Activity) context)
				.load(url)
				.apply(RequestOptions.bitmapTransform(content));
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadResourceScaled(Context context, Integer resId, ImageView imageView,
	                               ImageScaleType scaleType) {
		// Cloned before the scale type is applied, so the cached fit options stay unchanged.
		RequestOptions requestOptions = getFitOptions(context).clone();
		applyScaleType(scaleType, requestOptions);
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(resId)
				.apply(requestOptions);
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadWithPlaceholderId(Context context, String url, ImageView imageView,
	                                  ImageScaleType scaleType, int placeId) {
		// The placeholder and the scale type both go on a clone, leaving the cached fit options as
		// they were.
		RequestOptions requestOptions = getFitOptions(context).clone();
		requestOptions.placeholder(placeId);
		applyScaleType(scaleType, requestOptions);
		Glide.with(imageView)
				.load(url)
				.apply(requestOptions)
				.into(imageView);
	}

	public void loadResourceTransformed(Context context, int resId, ImageView imageView, int round,
	                                    Drawable drawable) {
		// drawable serves as the placeholder and the failure image, and the builder then gets
		// centerCrop followed by RoundTransform(round).
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(resId)
				.apply(getFitOptions(context)
						.placeholder(drawable)
						.error(drawable))
				.centerCrop()
				.transform(new RoundTransform(round));
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadResourceTransformedActivity(Activity activity, int resId, ImageView imageView,
	                                            int round, Drawable drawable) {
		// Same load as loadResourceTransformed, tied to the given Activity's lifecycle.
		RequestBuilder<Drawable> request = Glide.with(activity)
				.load(resId)
				.apply(getFitOptions(activity)
						.placeholder(drawable)
						.error(drawable))
				.centerCrop()
				.transform(new RoundTransform(round));
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadImageTransformed(Context context, String url, ImageView imageView, int round,
	                                 Drawable drawable) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.load(url)
					.apply(getFitOptions(context))
					.centerCrop()
					.transform(new RoundTransform(round))
					.placeholder(drawable)
					.error(drawable);
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			// This branch puts the crop, transform and drawables on a clone, so the cached fit
			// options stay unchanged.
			RequestBuilder<Drawable> request = Glide.with(context)
					.load(url)
					.apply(getFitOptions(context).clone()
							.centerCrop()
							.transform(new RoundTransform(round))
							.placeholder(drawable)
							.error(drawable));
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadImage(Context context, String url, ImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			// ImageRes.defaultImage is set after the fit options, so it takes the place of the
			// provider's placeholder and error drawables.
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.load(url)
					.apply(getFitOptions(context))
					.centerCrop()
					.placeholder(ImageRes.defaultImage)
					.error(ImageRes.defaultImage);
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context)
					.load(url)
					.apply(getFitOptions(context)
							.centerCrop()
							.placeholder(ImageRes.defaultImage)
							.error(ImageRes.defaultImage));
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadImageResized(Context context, String url, ImageView imageView, int width, int height) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			// Same as loadImage, plus resizing to width x height.
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.asDrawable()
					.load(url)
					.apply(getFitOptions(context))
					.centerCrop()
					.placeholder(ImageRes.defaultImage)
					.error(ImageRes.defaultImage)
					.override(width, height);
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context)
					.asDrawable()
					.load(url)
					.apply(getFitOptions(context)
							.centerCrop()
							.placeholder(ImageRes.defaultImage)
							.error(ImageRes.defaultImage))
					.override(width, height);
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadImageSized(Context context, String url, ImageView imageView, int width, int height) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			// Only the fit options and the size override are applied; the two branches differ only
			// in the Glide.with overload.
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.load(url)
					.apply(getFitOptions(context))
					.override(width, height);
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context)
					.load(url)
					.apply(getFitOptions(context))
					.override(width, height);
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadUrlWithPlaceholder(Context context, String url, ImageView imageView, Drawable errorDrawable) {
		// errorDrawable is set after the fit options, so it takes the place of the provider's
		// drawables for this request.
		RequestBuilder<Drawable> request = Glide.with(context)
				.load(url)
				.apply(getFitOptions(context))
				.placeholder(errorDrawable)
				.error(errorDrawable);
		request.into(new ImageTarget<Drawable>(imageView));
	}

	public void loadUrl(Context context, String url, ImageView imageView) {
		if (isActivityDestroyed(context)) {
			return;
		}
		if (context instanceof Activity) {
			RequestBuilder<Drawable> request = Glide.with((Activity) context)
					.load(url)
					.apply(getFitOptions(context));
			request.into(new ImageTarget<Drawable>(imageView));
		} else {
			RequestBuilder<Drawable> request = Glide.with(context)
					.load(url)
					.apply(getFitOptions(context));
			request.into(new ImageTarget<Drawable>(imageView));
		}
	}

	public void loadResourceId(Context context, Integer resId, ImageView imageView) {
		RequestOptions requestOptions = getFitOptions(context);
		Glide.with(context)
				.load(resId)
				.apply(requestOptions)
				.into(new ImageTarget<Drawable>(imageView));
	}

	/**
	 * Sets the matching Glide transformation on options in place; a null or unmatched scaleType
	 * leaves them unchanged, which is why callers pass a clone of the cached options.
	 */
	public void applyScaleType(ImageScaleType scaleType, RequestOptions options) {
		if (scaleType == ImageScaleType.SCALETYPE_CENTERCROP) {
			options.centerCrop();
		} else if (scaleType == ImageScaleType.SCALETYPE_CENTERINSIDE) {
			options.centerInside();
		} else if (scaleType == ImageScaleType.SCALETYPE_CIRCLECROP) {
			options.circleCrop();
		} else if (scaleType == ImageScaleType.SCALETYPE_FITCENTER) {
			options.fitCenter();
		}
	}

	/**
	 * Builder form of applyScaleType; the raw RequestBuilder lets it take Bitmap and Drawable
	 * builders alike.
	 */
	public final void applyScaleTypeToRequest(ImageScaleType scaleType, RequestBuilder request) {
		if (scaleType == ImageScaleType.SCALETYPE_CENTERCROP) {
			request.centerCrop();
		} else if (scaleType == ImageScaleType.SCALETYPE_CENTERINSIDE) {
			request.centerInside();
		} else if (scaleType == ImageScaleType.SCALETYPE_CIRCLECROP) {
			request.circleCrop();
		} else if (scaleType == ImageScaleType.SCALETYPE_FITCENTER) {
			request.fitCenter();
		}
	}

	/**
	 * Takes effect on the next options getter call, since every getter reads the provider's
	 * drawables again each time it runs.
	 */
	public void setConfigProvider(ImageConfigProvider configProvider) {
		this.configProvider = configProvider;
	}

	public final Drawable getErrorDrawable(Context context) {
		// Returns null without a provider, so requests then have no error drawable.
		if (configProvider == null) {
			return null;
		}
		return configProvider.getErrorDrawable(context);
	}

	public final Drawable getPlaceholder(Context context) {
		// Returns null without a provider, so requests then show no placeholder.
		if (configProvider == null) {
			return null;
		}
		return configProvider.getPlaceholder(context);
	}

	/**
	 * True makes an options getter discard its cached RequestOptions and build a new one; it is
	 * only asked once that cached instance already exists.
	 */
	public final boolean needsConfigRefresh(Context context) {
		if (configProvider == null) {
			return false;
		}
		return configProvider.shouldRefresh(context);
	}

	public final RequestOptions getPreloadOptions(final Context context) {
		// Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so preloads keep the image at full
		// size, and DiskCacheStrategy.DATA caches only the downloaded source bytes.
		if (preloadOptions == null || needsConfigRefresh(context)) {
			preloadOptions = new RequestOptions()
					.override(Integer.MIN_VALUE)
					.diskCacheStrategy(DiskCacheStrategy.DATA);
		}
		preloadOptions
				.placeholder(getPlaceholder(context))
				.error(getErrorDrawable(context));
		return preloadOptions;
	}

	/**
	 * Supplies placeholder and error drawables for a context and says when the cached option sets
	 * should be rebuilt; registered through setConfigProvider.
	 */
	public interface ImageConfigProvider {
		Drawable getPlaceholder(Context context);

		Drawable getErrorDrawable(Context context);

		boolean shouldRefresh(Context context);
	}

	public final RequestOptions getFitOptions(final Context context) {
		// Default options for most loaders: no transition animation, centerCrop, and disk caching
		// of the decoded, transformed resource only.
		if (fitOptions == null || needsConfigRefresh(context)) {
			fitOptions = new RequestOptions()
					.dontAnimate()
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
		}
		fitOptions
				.placeholder(getPlaceholder(context))
				.error(getErrorDrawable(context));
		return fitOptions;
	}

	public final RequestOptions getBaseOptions(final Context context) {
		// centerCrop with both the source data and the transformed resource cached on disk; used
		// by loadBitmap, loadBitmapScaled and loadFileResized.
		if (baseOptions == null || needsConfigRefresh(context)) {
			baseOptions = new RequestOptions()
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL);
		}
		baseOptions
				.placeholder(getPlaceholder(context))
				.error(getErrorDrawable(context));
		return baseOptions;
	}

	//  / cache related settings; the second argument is not stored.
	public void setCacheConfig(String cachePath, int cachePeriod, int cacheSize) {
		// These values must be set before Glide first initializes, because MyAppGlideModule reads
		// them at that point.
		this.cachePath = cachePath;
		this.cacheSize = cacheSize;
	}

	/**
	 * @return true if the image file is cached.
	 */
	public boolean isCached(Context context, String url) {
		// An empty or null url returns false at once.
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			// get() blocks the calling thread, and Glide rejects it on the main thread;
			// onlyRetrieveFromCache makes a cache miss fail instead of downloading, and that
			// failure arrives as ExecutionException and yields false.
			File result = Glide.with(context)
					.asFile()
					.load(url)
					.apply(new RequestOptions()
							.onlyRetrieveFromCache(true))
					.submit()
					.get();
			return result != null && result.exists();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag that catching the exception cleared, so callers further
			// up can still see it.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Mapped by applyScaleType and applyScaleTypeToRequest to Glide's centerCrop, centerInside,
	 * circleCrop and fitCenter.
	 */
	public enum ImageScaleType {
		SCALETYPE_CENTERCROP,
		SCALETYPE_CENTERINSIDE,
		SCALETYPE_CIRCLECROP,
		SCALETYPE_FITCENTER
	}

}
