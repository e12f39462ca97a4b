package com.syvitia.imageshow;

import android.content.Context;
import android.text.TextUtils;

import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;
import l.f.a.d;
import l.f.a.m.k.x.k_2;
import l.f.a.m.k.y.i_2;
import l.f.a.o.a;

public class MyAppGlideModule extends a {
	@Override
	public boolean b() {
		//  Disable manifest parsing.
		return false;
	}

	@Override
	public void a(Context context, d builder) {
		// The singleton's cache settings are read at the moment this runs, so setCacheConfig
		// values set afterwards are not seen here.
		String largeStorageCachePath = ImageShow.getInstance().cachePath;
		i_2.a defaultBuilder = new i_2.a(context);
		i_2 calculator = defaultBuilder.a();

		int defaultMemoryCacheSize = calculator.d();
		int defaultBitmapPoolSize = calculator.b();

		UiLogger.logLink("defaultMemoryCacheSize " + defaultMemoryCacheSize);
		UiLogger.logLink("defaultBitmapPoolSize " + defaultBitmapPoolSize);

		// Both sizes are half the calculated defaults. Example: a default of 8000000 bytes becomes
		// 4000000.
		int customMemoryCacheSize = (int) (1.0 * defaultMemoryCacheSize / 2);
		int customBitmapPoolSize = (int) (1.0 * defaultBitmapPoolSize / 2);

		builder.d(new l.f.a.m.k.y.g_2(customMemoryCacheSize));
		builder.b(new k_2(customBitmapPoolSize));

		String cacheFolderName;
		if (TextUtils.isEmpty(largeStorageCachePath)) {
			cacheFolderName = DeviceUtil.getExternalFilesPath(context) + "/imagesCache";
		} else {
			cacheFolderName = largeStorageCachePath;
		}

		int intCacheSize = ImageShow.getInstance().cacheSize;

		// 0 means unset. The fallback is 250 * 1024 * 1024 = 262144000 bytes.
		if (intCacheSize == 0) {
			//  default disk cache of 250 MB
			intCacheSize = 250 * 1024 * 1024;
		}

		l.f.a.m.k.y.d diskCache = new l.f.a.m.k.y.d(cacheFolderName, intCacheSize);
		builder.c(diskCache);
	}
}
