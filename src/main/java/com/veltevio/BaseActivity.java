/*
 * Game activity that sets up native helpers and turns text-input requests and image pick, camera
 * and crop results into messages for one shared handler. onCreate stores the activity as a static
 * context, initialises the helpers and registers realInit to run on the native loader's finish
 * event. realInit then starts the native utilities and creates the handler, so static entry points
 * that post to sHandler depend on that event having fired. A picked or captured image goes from
 * onActivityResult to the handler, then through a one-second CropThread delay, and then to a 512
 * by 512 crop whose result comes back through onActivityResult and ends in a capture notification.
 */
package com.veltevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.jni.camera.CameraManager;
import com.veltevio.utils.Constants;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.MemoryInfoHelper;
import com.veltevio.utils.ResourceUtils;
import com.veltevio.utils.UtilsHelper;
import com.veltevio.view.textinput.TextInputPanel;

import java.lang.reflect.Method;
import java.util.List;

import joy.audio.JoyAudioLibJNIWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;

@SuppressLint("HandlerLeak")
public class BaseActivity extends Cocos2dxActivity implements Constants {

	/**
	 * Set in onCreate and returned by both static getters; the handler also uses it to build the
	 * text input panel.
	 */
	protected static Context sContext;
	/**
	 * Created only in realInit, so it is null until the native loader finish event has run;
	 * onActivityResult, showTextInput and CropThread all post to it.
	 */
	public static Handler sHandler;

	/**
	 * Message codes for sHandler: album, camera and crop results are posted from onActivityResult,
	 * the crop start from CropThread and text input from showTextInput.
	 */
	protected static final int MSG_SHOW_TEXT_INPUT = 0x01;
	protected static final int MSG_SHOW_JPUSH_DIALOG = 0x02;
	protected static final int MSG_PHOTO_ALBUM_CALLBACK = 0x03;
	protected static final int MSG_CAMERA_CALLBACK = 0x04;
	protected static final int MSG_CROP_CALLBACK = 0x05;
	protected static final int MSG_CROP_SHOULD_START = 0x06;

	/**
	 * Album image kept between the album message and the delayed crop start; camera captures set
	 * it to null before their crop starts.
	 */
	private static Uri sCropUri = null;
	/**
	 * Shown while CropThread waits and dismissed when the crop starts or its result arrives.
	 */
	private static ProgressDialog sCropDialog = null;

	private AlertDialog alertDialog = null;

	/**
	 * Most recently shown panel; the static text input setters act on it and do nothing while it
	 * is null.
	 */
	protected static TextInputPanel mTextInput;

	private UtilsHelper mUtilsHelper;

	private boolean isAppForeground = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("cocos2d-x debug", "requestCode = " + requestCode + " | data == null? " + (data == null));
		Message msg = null;
		switch (requestCode) {
		case 997:
			msg = new Message();
			msg.what = MSG_PHOTO_ALBUM_CALLBACK;
			msg.arg1 = resultCode;
			msg.obj = data == null ? null : data.getData();
			sHandler.sendMessage(msg);
			break;
		case 998:
			msg = new Message();
			msg.what = MSG_CAMERA_CALLBACK;
			msg.arg1 = resultCode;
			sHandler.sendMessage(msg);
			break;
		case CameraManager.REQUEST_CROP:
			sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
			break;
		default:
			break;
		}
	}

	@Override
	public void realInit() {
		super.realInit();
		mUtilsHelper.initNative();
		initHandler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Helpers are built here because realInit later calls mUtilsHelper. realInit is looked up
		// by reflection as a public method, and if it is missing the error is only printed.
		super.onCreate(savedInstanceState);
		sContext = this;
		initHelpers();
		Cocos2dxHelper.setResourceDirname("");
		try {
			Method onNativeInit = BaseActivity.class.getMethod("realInit");
			Cocos2dxNotificationCenter.getInstance().addEventListener(this, "NATIVE_LOADER_FINISH", onNativeInit);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isAppForeground) {
			isAppForeground = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag goes false only if no process named after this package is at foreground
		// importance when the activity stops.
		if (!isAppOnForeground()) {
			isAppForeground = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Looks for a running process whose name equals the package name and whose importance is
	 * foreground; a null process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both getters return the context stored in onCreate, which is null before onCreate runs.
	 */
	public static Context getStaticContext() {
		return sContext;
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Each helper receives this activity; the crop dialog is created here so the handler can show
	 * it later.
	 */
	private void initHelpers() {
		JoyAudioLibJNIWrapper.sharedInstance().initFromJava(this);
		MemoryInfoHelper.initFromJava(this);
		CameraManager.initFromJava(this);
		LanguageHelper.initFromJava(this);
		mUtilsHelper = new UtilsHelper(this);
		sCropDialog = new ProgressDialog(this);
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that runs realInit, so every
		// case below runs on that thread.
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_TEXT_INPUT:
					TextInputPanel.TextInputAttribute inputAttribute = (TextInputPanel.TextInputAttribute) msg.obj;
					mTextInput = new TextInputPanel(sContext, inputAttribute);
					mTextInput.show();
					break;
				case MSG_PHOTO_ALBUM_CALLBACK:
					// On success the album Uri is stored and logged when present, then the dialog
					// is shown and CropThread started. Otherwise a localized failure text is
					// toasted with the result code appended, for example "(0)" for a cancelled
					// pick.
					if (msg.arg1 == Activity.RESULT_OK) {
						sCropUri = (Uri) msg.obj;
						if (sCropUri != null) {
							Log.e("cocos2d-x debug", "uri.getPath() = " + sCropUri.getPath());
						}
						sCropDialog.show();
						new CropThread().start();
					} else {
						UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(getApplicationContext(), "camera_select_failed")) + "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
					}
					break;
				case MSG_CAMERA_CALLBACK:
					if (msg.arg1 == Activity.RESULT_OK) {
						// Clearing the stored Uri makes the later crop call receive null instead
						// of a previous album image.
						sCropUri = null;
						sCropDialog.show();
						new CropThread().start();
					} else {
						UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(getApplicationContext(), "camera_snap_failed")) + "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
					}
					break;
				case MSG_CROP_SHOULD_START:
					// Reached one second after the pick or capture; crops the stored Uri, or null
					// for a camera shot, to 512 by 512.
					sCropDialog.dismiss();
					CameraManager.cropPicture(sCropUri, 512, 512);
					break;
				case MSG_CROP_CALLBACK:
					// Last step of the chain: closes the dialog and tells the camera manager that
					// the capture is done.
					sCropDialog.dismiss();
					Log.e("cocos2d-x debug", "handling MSG_CROP_CALLBACK");
					CameraManager.capturedNotify();
					break;
				default:
					break;
				}
			}
		};
	}

	public void initPush() {
	}

	/**
	 * Builds the attributes and posts them, so the panel is created on the handler's thread;
	 * sHandler must already exist, which means realInit has run.
	 */
	public static void showTextInput(String orignalText, String hintText, int maxLength, boolean isMultiLine) {
		TextInputPanel.TextInputAttribute attr = new TextInputPanel.TextInputAttribute(orignalText, hintText, maxLength, isMultiLine);

		Message msg = new Message();
		msg.what = MSG_SHOW_TEXT_INPUT;
		msg.obj = attr;
		sHandler.sendMessage(msg);
	}

	public static void closeTextInput() {
		if (mTextInput != null) {
			mTextInput.dismiss();
		}
	}

	public static void setTextInputReturnType(int returnType) {
		if (mTextInput != null) {
			mTextInput.setKeyBoardReturnType(returnType);
		}
	}

	/**
	 * Returns 0 when no panel has been shown yet.
	 */
	public static int getTextInputReturnType() {
		if (mTextInput != null) {
			return mTextInput.getKeyBoardReturnType();
		} else {
			return 0;
		}
	}

	public static void setTextInputInputType(int inputType) {
		if (mTextInput != null) {
			mTextInput.setKeyBoardInputType(inputType);
		}
	}

	/**
	 * Sleeps one second off the handler thread and then posts the crop start; if the sleep is
	 * interrupted, the trace is printed and no crop start message is sent.
	 */
	public class CropThread extends Thread {
		@Override
		public void run() {
			try {
				// 等待一秒后再开始裁剪
				Thread.sleep(1000);
				sHandler.sendEmptyMessage(MSG_CROP_SHOULD_START);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
