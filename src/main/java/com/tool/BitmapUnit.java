package com.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decoding and saving of bitmaps, and the one process-wide cache of decoded photos keyed by file
 * path.
 */
public class BitmapUnit {

	/** Up to an eighth of the heap, counted in KB. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight() / 1024 + 1;
		}
	};

	/**
	 * A new bitmap of the drawable at its own pixel size (no density scaling), so each caller may
	 * recycle what it gets.
	 */
	public static Bitmap getBitmapByResourceId(Context context, int resId) {
		return getBitmapByResourceId(context, resId, null);
	}

	public static Bitmap getBitmapByResourceId(Context context, int resId, BitmapFactory.Options ops) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, ops);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the image file scaled down by a power of two until it fits within maxWidth x
	 * maxHeight. Returns null when the file cannot be decoded or memory runs out.
	 */
	public static Bitmap getBitmapFromFile(String path, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, ops);
			if (ops.outWidth <= 0 || ops.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while (ops.outWidth / sample > maxWidth || ops.outHeight / sample > maxHeight) {
				sample *= 2;
			}
			ops.inJustDecodeBounds = false;
			ops.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, ops);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG (quality 90) to dir/name, creating dir when missing, and returns
	 * name. A failure is only logged.
	 */
	public static String saveBitmapAsFile(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return name;
	}

	public static Bitmap getBitmapFromCache(String key) {
		return CACHE.get(key);
	}

	/** A null bitmap (a file that did not decode) is not cached. */
	public static void addBitmapToCache(String key, Bitmap bitmap) {
		if (bitmap != null) {
			CACHE.put(key, bitmap);
		}
	}
}
