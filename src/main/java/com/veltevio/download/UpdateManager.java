/*
 * A singleton that runs one update download at a time: startUpdate picks a target file, shows a
 * non-cancelable progress dialog and runs an UpdateTask on a new thread. The task reports to
 * mHandler on the main looper, which moves the dialog and, at completion or error, stops the task
 * and shows either an install prompt or an error dialog. mTask and its finished flag are the
 * shared state that both blocks a second start and drops late messages.
 */
package com.veltevio.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.veltevio.utils.download.DownloadTask;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a new version of the game with DownloadTask, shows its progress, and then asks the
 * player to install it.
 */
public class UpdateManager {

	/**
	 * Shared across activities; getInstance keeps the download state but swaps in the latest
	 * activity, so later dialogs attach to it.
	 */
	private static UpdateManager sInstance = null;

	private Activity mActivity;
	private UpdateTask mTask = null;
	private ProgressDialog mProgressDialog = null;
	private File mFile = null;

	/** A DownloadTask that can be stopped once the file is complete. */
	private static class UpdateTask extends DownloadTask {
		/**
		 * Set only by stop(); startUpdate reads it to allow a new download and the handler reads
		 * it to ignore messages for a finished task.
		 */
		boolean finished = false;

		UpdateTask(Handler handler) {
			super(handler);
		}

		void stop() {
			finished = true;
			isRunning = false;
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			UpdateTask task = mTask;
			if (task == null || task.finished) {
				// A late message from a download that is already handled.
				return;
			}
			switch (msg.what) {
			case DownloadTask.DOWNLOAD_PROGRESS_MESSAGE:
				JSONObject json = (JSONObject) msg.obj;
				int progress = json.optInt("progress");
				mProgressDialog.setProgress(progress);
				// Progress of 100 or more ends the download; totalBytes of 0 or less then means
				// nothing arrived, so for example progress 100 with totalBytes 0 shows the error
				// dialog instead of the install prompt.
				if (progress >= 100) {
					task.stop();
					mProgressDialog.dismiss();
					if (json.optLong("totalBytes") <= 0) {
						showError("The update file is empty or could not be reached.");
					} else {
						showInstall();
					}
				}
				break;
			case DownloadTask.DOWNLOAD_ERROR_MESSAGE:
				task.stop();
				mProgressDialog.dismiss();
				showError(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};

	private UpdateManager(Activity activity) {
		mActivity = activity;
	}

	public static UpdateManager getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new UpdateManager(activity);
		} else {
			sInstance.mActivity = activity;
		}
		return sInstance;
	}

	/**
	 * Call on the main thread. A second call while a download is running is ignored.
	 */
	public void startUpdate(final String address) {
		if (mTask != null && !mTask.finished) {
			return;
		}
		// The saved file takes the url's last path segment, so a url ending in /v2.apk saves as
		// v2.apk; a url with no path segment falls back to update.apk.
		String name = Uri.parse(address).getLastPathSegment();
		if (name == null || name.isEmpty()) {
			name = "update.apk";
		}
		// External directories can be null when storage is unavailable, so the internal cache
		// directory is the last resort.
		File dir = mActivity.getExternalFilesDir(null);
		if (dir == null) {
			dir = mActivity.getExternalCacheDir();
		}
		if (dir == null) {
			dir = mActivity.getCacheDir();
		}
		dir.mkdirs();
		mFile = new File(dir, name);
		final String savedPath = mFile.getAbsolutePath();

		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(0);
		// Not cancelable, so the dialog stays up until the handler dismisses it on completion or
		// error.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle("Update");
		mProgressDialog.setMessage("Downloading the new version...");
		mProgressDialog.show();

		final UpdateTask task = new UpdateTask(mHandler);
		mTask = task;
		// The download blocks, so it runs off the main thread; the task was given mHandler, whose
		// messages are handled on the main looper.
		new Thread() {
			@Override
			public void run() {
				try {
					task.download(address, savedPath);
				} catch (IOException e) {
					Log.e("cocos2d-x debug", "update download failed: " + e);
					// Turning the exception into an error message lets the handler dismiss the
					// progress dialog instead of leaving it up.
					mHandler.obtainMessage(DownloadTask.DOWNLOAD_ERROR_MESSAGE, "Download failed: " + e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	private void showInstall() {
		// Captured now so the Install button opens this file even if a later startUpdate replaces
		// mFile.
		final File file = mFile;
		new AlertDialog.Builder(mActivity)
				.setTitle("Update")
				.setMessage("The new version has been downloaded. Install it now?")
				.setPositiveButton("Install", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	private void showError(String message) {
		new AlertDialog.Builder(mActivity)
				.setTitle("Update")
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
