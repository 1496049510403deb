/*
 * Pairs a fixed String key with a Bitmap; only the bitmap can be replaced after construction.
 */
package com.lorvivan;

import android.graphics.Bitmap;

public class Cache {

	String key;
	Bitmap bitmap;

	public Cache(String key, Bitmap bitmap) {
		this.key = key;
		this.bitmap = bitmap;
	}

	public String getKey() {
		return key;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
