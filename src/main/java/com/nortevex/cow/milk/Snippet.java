/*
 * Loads a bitmap from the app's assets by path, closing the stream in every case and turning an
 * I/O failure into null.
 */
package com.nortevex.cow.milk;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads the game's frames from assets.
 */
public class Snippet {

	/**
	 * Returns the decoded image of the asset at filePath, or null when it can't be read.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
		try (InputStream istr = context.getAssets().open(filePath)) {
			// decodeStream also gives null when the bytes are not an image, so callers get null
			// for a missing file and for a bad one alike.
			return BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
			return null;
		}
	}
}
