package com.np.sharable.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtilities {

	private ImageUtilities() {
	}

	/**
	 * Decodes the image bytes (e.g. an icon received as hex in XML) into a bitmap.
	 */
	public static Bitmap createBitmapImage(byte[] imageData) {
		return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	}
}
