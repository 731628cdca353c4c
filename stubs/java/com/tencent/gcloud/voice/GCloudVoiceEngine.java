// Stands in for Tencent's GCloud voice engine, which can't be had: init only records the context.
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {

	private static final GCloudVoiceEngine sInstance = new GCloudVoiceEngine();

	private Context mContext;
	private Activity mActivity;

	public static GCloudVoiceEngine getInstance() {
		return sInstance;
	}

	public int init(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
		System.out.println("gcloud-voice: init() -> 0");
		return 0;
	}
}
