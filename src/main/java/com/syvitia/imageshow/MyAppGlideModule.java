/*
 * Configures Glide once, when it initializes. The memory cache and bitmap pool get half of the
 * sizes MemorySizeCalculator picks for the device. The disk cache uses the folder and size stored
 * on the ImageShow instance by setCacheConfig, falling back to an imagesCache folder under
 * DeviceUtil.getExternalFilesPath for an empty path and to 250 MB for a size of 0.
 */
package com.syvitia.imageshow;

import android.content.Context;
import android.text.TextUtils;

import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {
	@Override
	public boolean isManifestParsingEnabled() {
		//  Disable manifest parsing.
		return false;
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		String largeStorageCachePath = ImageShow.getInstance().cachePath;
		MemorySizeCalculator.Builder defaultBuilder = new MemorySizeCalculator.Builder(context);
		MemorySizeCalculator calculator = defaultBuilder.build();

		int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
		int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

		UiLogger.logLink("defaultMemoryCacheSize " + defaultMemoryCacheSize);
		UiLogger.logLink("defaultBitmapPoolSize " + defaultBitmapPoolSize);

		// Halved through double division and truncated back to int; for example, a default of
		// 33554432 bytes becomes 16777216.
		int customMemoryCacheSize = (int) (1.0 * defaultMemoryCacheSize / 2);
		int customBitmapPoolSize = (int) (1.0 * defaultBitmapPoolSize / 2);

		builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
		builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

		String cacheFolderName;
		if (TextUtils.isEmpty(largeStorageCachePath)) {
			cacheFolderName = DeviceUtil.getExternalFilesPath(context) + "/imagesCache";
		} else {
			cacheFolderName = largeStorageCachePath;
		}

		int intCacheSize = ImageShow.getInstance().cacheSize;

		// Only a size of exactly 0, which is the field's value when setCacheConfig never ran,
		// takes the default of 262144000 bytes.
		if (intCacheSize == 0) {
			//  default disk cache of 250 MB
			intCacheSize = 250 * 1024 * 1024;
		}

		DiskLruCacheFactory diskCache = new DiskLruCacheFactory(cacheFolderName, intCacheSize);
		builder.setDiskCache(diskCache);
	}
}
