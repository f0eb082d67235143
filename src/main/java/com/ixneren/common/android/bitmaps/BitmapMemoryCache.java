package com.ixneren.common.android.bitmaps;

import android.annotation.TargetApi;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Log;

import java.util.Set;

/**
 * An in memory cache for bitmaps 
 *
 */
@TargetApi(11)
public class BitmapMemoryCache {
	private static final String tag = BitmapMemoryCache.class.getSimpleName();
	
	/**
	 * Holds the entries; its maximum size is in bytes because sizeOf reports each bitmap's byte
	 * count.
	 */
	private BitmapLruCache cache;

	/**
	 * Construct the object
	 *
	 * @param sizeBytes the maximum size of this cache
	 */
	public BitmapMemoryCache(int sizeBytes) {
		cache = new BitmapLruCache(sizeBytes);
	}
	
	/**
	 * Construct a cache size taken based on how much total memory the app has. 
	 *
	 * @param percentageOfMemory 0.4 for 40% 
	 */
	public static BitmapMemoryCache forMemoryFraction(double percentageOfMemory) {
		// For example, 0.4 of a 256 MB heap gives about 107 million bytes. The product is
		// truncated to int.
		int size = (int) (AndroidUtil.getMaxMemory() * percentageOfMemory);
		return new BitmapMemoryCache(size);
	}
	
	/**
	 * Remove all items  
	 */
	public void clear() {
		Log.trace();
		// Removing by a snapshot copy of the keys leaves the iterated set unchanged. Each removal
		// reaches entryRemoved with evicted=false.
		Set<String> keys = cache.snapshot().keySet();
		for (String k : keys) {
			cache.remove(k);
		}
	}
	
	/**
	 *  
	 * @param bitmapKey the bitmap key
	 * @return the bitmap for this key
	 */
	public Bitmap get(String bitmapKey) {
		return cache.get(bitmapKey);
	}
	
	/**
	 * Put the bitmap into the cache if not already there  
	 * @param bitmapKey the key for the bitmap
	 * @param bitmap the bitmap
	 */
	public void putIfAbsent(String bitmapKey, Bitmap bitmap) {
		// The lookup also marks an existing entry as recently used. The check and the put are
		// separate calls, so two threads can both put.
		Bitmap current = get(bitmapKey);
		if (current ==null) {
			cache.put(bitmapKey, bitmap);
		}
	}
	
	/**
	 * Remove the bitmap from the cache 
	 *  
	 * @param bitmapKey  the bitmap key to remove
	 */
	public void remove(String bitmapKey) {
		cache.remove(bitmapKey);
	}
	
	/**
	 * LRU cache for bitmaps based on their size
	 *
	 */
	public static class BitmapLruCache extends LruCache<String,Bitmap> {
		
		/**
		 * Listener interface to subscribe to entries being removed or evicted (LRU'd) from the cache
		 *
		 */
		public interface OnEntryRemovedListener {
			public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue);
		}
		
		@SuppressWarnings("unused")
		private OnEntryRemovedListener listener;
		
		public BitmapLruCache(int sizeBytes) {
			super(sizeBytes);
		}
		
		/**
		 * Called on eviction, explicit removal and replacement by put. Only the old bitmap is
		 * passed on.
		 */
		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			if (null != listener) {
				listener.onEntryRemoved(evicted, key, oldValue);
			}
		}
		
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return BitmapHelper.getByteCount(value);
		}
	}
}
