package com.veltevio.jni.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;

/**
 * Crops the picture chosen from the album (request 997) or taken by the camera (request 998) with
 * the system crop activity (request 999), and hands the cropped file's path to the game.
 */
public class CameraManager {

	/**
	 * The request code of the crop activity; the album and camera use 997 and 998.
	 */
	public static final int REQUEST_CROP = 999;
	/** The camera writes its photo here; the crop writes its result here. Both live in one directory of the activity. */
	private static final String CAPTURE_FILE_NAME = "camera_capture.jpg";
	private static final String CROP_FILE_NAME = "camera_crop.png";

	private static Activity sActivity = null;

	private static native void nativeCapturedNotify(String path);

	public static void initFromJava(Activity activity) {
		sActivity = activity;
	}

	/**
	 * A null uri means the photo just taken by the camera; otherwise it is the album picture.
	 */
	public static void cropPicture(Uri uri, int w, int h) {
		// The capture file is resolved through getDirectory, so it must be the same directory the
		// camera wrote to.
		Uri source = uri != null ? uri : Uri.fromFile(getCaptureFile());
		File output = getCropFile();
		// A stale result must not be reported if this crop is cancelled.
		output.delete();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		// The aspect ratio and the output size both come from w and h. For example, 200 and 100
		// give a 2:1 crop of 200 by 100 pixels.
		intent.putExtra("aspectX", w);
		intent.putExtra("aspectY", h);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		// The picture goes to the EXTRA_OUTPUT file instead of coming back inside the result
		// intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		// initFromJava must have set sActivity before this is called.
		sActivity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Sends the cropped picture's path to the game on the GL thread, or "" when no cropped file
	 * exists (the crop was cancelled or failed).
	 */
	public static void capturedNotify() {
		File output = getCropFile();
		// An empty path is how the game learns that there is no picture.
		final String path = output.isFile() ? output.getAbsolutePath() : "";
		// Native code receives the path on the GL thread, never on the UI thread.
		Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeCapturedNotify(path);
			}
		});
	}

	private static File getDirectory() {
		// The directory is resolved again on each call, so the capture and crop paths agree only
		// while the same directory stays available.
		File dir = sActivity.getExternalCacheDir();
		if (dir == null) {
			dir = sActivity.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = sActivity.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	private static File getCaptureFile() {
		return new File(getDirectory(), CAPTURE_FILE_NAME);
	}

	private static File getCropFile() {
		return new File(getDirectory(), CROP_FILE_NAME);
	}
}
