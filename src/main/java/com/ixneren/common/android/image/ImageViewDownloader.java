package com.ixneren.common.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads image files into image views off the UI thread, keeping the last cacheSize bitmaps in
 * memory. A view asked for another file meanwhile keeps the newer one.
 */
public class ImageViewDownloader {

	private final LruCache<String, Bitmap> cache;
	private final ExecutorService executor;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageViewDownloader(Context context, final String name, int cacheSize) {
		cache = new LruCache<String, Bitmap>(Math.max(1, cacheSize));
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, name);
			}
		});
		// An idle worker thread ends after a second, so a screen that is gone keeps no thread alive.
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
	}

	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap cached = cache.get(path);
		imageView.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						cache.put(path, bitmap);
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		cache.evictAll();
	}
}
