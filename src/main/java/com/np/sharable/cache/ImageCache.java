package com.np.sharable.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of thumbnails, keyed by id. The size is given in bytes.
 */
public class ImageCache extends LruCache<String, Bitmap> {

	public ImageCache(Context context, int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
