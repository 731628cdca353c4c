/*
 * Connects native game code to JoyAudioLib. Its static entry points receive calls from native
 * code. Init and the start/stop calls for recording and playback are posted as Messages to a
 * Handler singleton and run on the Looper of the thread that first called sharedInstance.
 * initRecord and initPlay, as well as upload and download, run directly on the caller's thread.
 * Results flow back through NativeNotify, which queues each native callback onto the Cocos2d-x GL
 * thread. initFromJava must be called first; otherwise the activity and notifier handed to
 * JoyAudioLib.init are null, and no callbacks are sent.
 */
package joy.audio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.jni.usersystem.ProductInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

public class JoyAudioLibJNIWrapper extends Handler implements JoyAudioConfig
{
	/**
	 * Both fields are set only by initFromJava and are read when the init message is handled.
	 */
	static Activity sActivity;
    static NativeNotify sNativeNotify;

	private static JoyAudioLibJNIWrapper sWrapper = null;

	/**
	 * The instance is created lazily. Handler's no-argument constructor binds to the current
	 * thread's Looper, so the first caller decides which thread handles the messages.
	 */
	public static JoyAudioLibJNIWrapper sharedInstance() 
	{
		if (sWrapper == null)
		{
			sWrapper = new JoyAudioLibJNIWrapper();
		}
		return sWrapper;
	}
	
	/**
	 * The enum constant is sent as its ordinal and turned back into a constant by handleMessage,
	 * all within one process.
	 */
	protected static void invokeMainThreadMethod(JoyAudioNativeInterface interfaceID, Bundle bundle)
	{
		Message msg = sharedInstance().obtainMessage();
		msg.what = interfaceID.ordinal();	
		msg.obj = bundle;
		sharedInstance().sendMessage(msg);
	}

	public void handleMessage(Message msg) 
	{
		// The bundle is null for every message except init.
		Bundle bundle = (Bundle) msg.obj;
		switch (JoyAudioNativeInterface.values()[msg.what])
		{
		case kJoyAudioNativeInit:
			// The Bundle keys must match those written by initFromNative; "agentCode" carries the
			// channel.
			JoyAudioLib.init(sNativeNotify, sActivity, bundle.getString("upUrl"), bundle.getString("downUrl"), bundle.getString("gameVer"), bundle.getString("agentCode"));
			break;
		case kJoyAudioNativeStartRecord: JoyAudioLib.startRecord(); break;
		case kJoyAudioNativeStopRecord: JoyAudioLib.stopRecord(); break;
		case kJoyAudioNativeStartPlay: JoyAudioLib.startPlay(); break;
		case kJoyAudioNativeStopPlay: JoyAudioLib.stopPlay(); break;
		}
	}

	/**
	 * An instance method, so callers reach it through sharedInstance(), which also creates the
	 * handler on the calling thread.
	 */
	public void initFromJava(Activity actv)
	{
		sActivity = actv;
		sNativeNotify = new NativeNotify();
	}


	public static void initFromNative(String uploadUrl, String downloadUrl, String gameVersion, String channel)
	{
		Bundle bundle = new Bundle();

		bundle.putString("upUrl", uploadUrl);
		bundle.putString("downUrl", downloadUrl);
		bundle.putString("gameVer", gameVersion);
		bundle.putString("agentCode",channel);

		invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeInit, bundle);
	}

	/**
	 * The encoder is prepared synchronously, before the start message is posted. If that fails,
	 * nothing is posted and false is returned.
	 */
	public static boolean startRecord(String recordPath)
	{
		boolean bRet = JoyAudioLib.initRecord(recordPath);
		
		if(bRet)
		{
			invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStartRecord, null);
		}
		else
		{
			Log.d("cocos2d-x debug", "startRecord failed! " + recordPath);
		}
		
		return bRet;
	}
	
	public  static void stopRecord()
	{
		invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStopRecord, null);
		
	}

    /**
     * Works like startRecord: the decoder opens the file on the caller's thread, and playback
     * starts only if that succeeds.
     */
    public static boolean startPlay(String recordPath)
	{	
		boolean bRet = JoyAudioLib.initPlay(recordPath);
		
		if(bRet)
		{

			invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStartPlay, null);
		}
		else
		{
			Log.d("cocos2d-x debug", "startPlay failed! " + recordPath);
		}
	
		return bRet;
	}
	
	public static void stopPlay()
	{
		invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeStopPlay, null);
	}


	/**
	 * Role details come as a JSON string. A parse failure is logged and returns false; other
	 * exceptions propagate to the caller.
	 */
	public static boolean uploadVoiceFile(String fullPath, String requestID, String roleJsonStr)
	{
        boolean bRet = false;

        try {
            ProductInfo.RoleInfo role = ProductInfo.RoleInfo.parse(roleJsonStr);
            bRet = JoyAudioLib.uploadVoiceFile(fullPath, requestID, role.userID, role.serverID, role.roleName, role.roleLevel);
        } catch (JSONException e) {

            e.printStackTrace();
        }

		return bRet;
	}

    public static boolean downloadVoiceFile(String fullPath, String requestID, String voiceID, String roleJsonStr)
    {
        boolean bRet = false;


        try {
            ProductInfo.RoleInfo roleInfo = ProductInfo.RoleInfo.parse(roleJsonStr);

            // 去掉末尾的换行符
            while(null != voiceID && voiceID.length() > 0 && '\n'==voiceID.charAt(voiceID.length()-1))
            {
                voiceID = voiceID.substring(0, voiceID.length() - 1);
            }

            bRet = JoyAudioLib.downloadVoiceFile(fullPath, requestID, voiceID, roleInfo.userID, roleInfo.serverID, roleInfo.roleName, roleInfo.roleLevel);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return bRet;
    }

 	//implement of Audio Process result callback
    public static class NativeNotify implements ProcessResultNotify
    {

        /**
         * Called from the recording worker. The native call is queued so that it runs on the GL
         * thread, not on the worker thread.
         */
        public void RecordStatusNotify(final boolean recOK, final String reason)
        {
            Cocos2dxActivity.getGLView().queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeRecordStatusNotify(recOK, reason);
                }
            });
        }

        public void PlayStatusNotfiy(final boolean playOK, final String reason)
        {
            Cocos2dxActivity.getGLView().queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    nativePlayStatusNotify(playOK, reason);
                }
            });
        }


        /**
         * The HTTP results take the same route: requestID, code and body are handed unchanged to
         * the GL thread.
         */
        public void HttpUploadResult(final String requestID, final int retCode, final String responseData)
        {
            Cocos2dxActivity.getGLView().queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeUploadStatusNotify(requestID, retCode, responseData);
                }
            });
        }

        public void HttpDownloadResult(final String requestID, final int retCode, final String responseData)
        {
            Cocos2dxActivity.getGLView().queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    nativeDownloadStatusNotify(requestID, retCode, responseData);
                }
            });
        }
    }


    // 由 native 层实现的回调
    static native void nativeRecordStatusNotify(boolean recOK, String reason);
    /**
     * Implemented on the native side; each is called only from the queued runnables above.
     */
    static native void nativePlayStatusNotify(boolean playOK, String reason);
    static native void nativeUploadStatusNotify(String requestID, int retCode, String responseData);
    static native void nativeDownloadStatusNotify(String requestID, int retCode, String responseData);
	
}
