package com.evvario.process.task.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

	/**
	 * Returns a power of two, never below 1. For a 1000x800 image and a 100x100 request, the
	 * halves are 500x400. The loop gives 2, then 4, and stops at 125x100, so the result is 4 and
	 * the decode is 250x200.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Half of the raw height and width
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// Double the sample size while both halved dimensions, divided
			// by it, are still larger than the requested height and width.
			while (heightRatio / inSampleSize > reqHeight
					&& widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int drawable,
			int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight, which calculateInSampleSize reads, without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawable, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// This must be reset, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, drawable, options);
	}
}
