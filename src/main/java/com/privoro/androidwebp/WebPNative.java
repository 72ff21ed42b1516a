/*
 * Each construction loads the androidwebp native library. The single native method takes a bitmap,
 * an output file path and a quality value.
 */
package com.privoro.androidwebp;

import android.graphics.Bitmap;

public final class WebPNative {

	public WebPNative() {
		System.loadLibrary("androidwebp");
	}

	public final native void encodeRGBA(final Bitmap bitmap, final String output_file_path, final float quality);
}
