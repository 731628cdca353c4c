/*
 * Records microphone audio into a file and plays such a file back, each on its own worker thread,
 * and sends HTTP upload and download requests for voice files. For recording, initRecord readies
 * the native encoder; startRecord then starts a thread that reads 8 kHz 16-bit mono PCM and hands
 * each chunk to JoyVoiceProcessor.Encode until isRecording drops, either through stopRecord or
 * through a 60 s timer. Playback works the same way: initPlay readies the decoder, and the thread
 * from startPlay writes decoded chunks into an AudioTrack until Decode yields no data or stopPlay
 * clears isPlaying. All state is static, and each start call is refused while its thread field is
 * still set. Each worker reports its end through the notifier passed to init, along with a reason
 * string.
 */
package joy.audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static facade: callers use only its static methods, and all of them share the fields below.
 */
public class JoyAudioLib
{
    /**
     * Runs when the class is first initialized. In the normal flow, initRecord or initPlay
     * triggers it before any JoyVoiceProcessor native call is made.
     */
    static
    {
        System.loadLibrary("joyaudiosdk");
    }

    //录音参数
    private static final int mAudioSource = AudioSource.MIC;// 输入源
    /**
     * At this rate, 16-bit mono PCM runs at 16000 bytes per second, so 3200 bytes is 200 ms of
     * sound.
     */
    private static final int mSampleRateInHz = 8000;// 采样频率
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    //播放参数
    private static final int mStreamType = AudioManager.STREAM_MUSIC;

    //录音、播放相关
    private static volatile boolean isRecording = false;// 是否正在录音
    /**
     * Both flags are volatile so that a worker thread sees a change made by stopRecord, stopPlay
     * or the timer on its next loop check.
     */
    private static volatile boolean isPlaying = false;// 是否正在播放

    /**
     * Acts as the "recording busy" marker: it is non-null from startRecord until the worker clears
     * it on its way out.
     */
    private static Thread recordThread = null;// 录音线程
    /**
     * The playback counterpart of recordThread; startPlay does nothing while it is non-null.
     */
    private static Thread playThread = null; // 播放线程

    /**
     * Owned by the recording worker, which creates and releases it.
     */
    private static AudioRecord mAudioRecord = null;
    /**
     * Owned by the playback worker, which creates and releases it.
     */
    private static AudioTrack audioTrack = null;

    /**
     * The reason passed to RecordStatusNotify: "" at start, then "stop", "max", "error" or "Record
     * error", depending on what ended the loop.
     */
    private static String strRecReason = "";
    /**
     * The reason passed to PlayStatusNotfiy on a normal end: "end" unless stopPlay changed it to
     * "stop".
     */
    private static String strPlayReason = "";


    //最长录制时间定时器
    private static Timer mRecordTimer;
    /**
     * Holds the 60 s limit of the current recording. Both stopRecord and the worker cancel it.
     */
    private static TimerTask mRecordTimerTask;

    /**
     * May be null. Every notification checks it first and is skipped when it is null.
     */
    private static ProcessResultNotify callbackNotifier = null;

    /**
     * The base URLs are set by init; the query built in uploadVoiceFile and downloadVoiceFile is
     * appended directly to them.
     */
    public static String strUploadUrl = "";
    public static String strDownloadUrl = "";
    public static String strGameVersion = "";
    public static String strChannel = "";

    /**
     * These keep the last account, server, role name and level passed to an upload or download.
     */
    public static String strAccount="";
    public static String strPlayerServer="";
    public static String strCharacterName="";
    public static int nPlayerLevel = -1;

    /**
     * 初始化回调对象及上传、下载地址
     */
    public static void init(ProcessResultNotify notifyer, Activity actv, String uploadUrl,
                            String downloadUrl, String gameVersion, String channel)
    {
        callbackNotifier = notifyer;
        // Hands the same notifier and activity to the HTTP helper that uploadVoiceFile and
        // downloadVoiceFile use.
        HttpProcessor.getInstance().init(notifyer, actv);
        strUploadUrl = uploadUrl;
        strDownloadUrl = downloadUrl;
        strGameVersion = gameVersion;
        strChannel = channel;
    }

    /**
     * Must succeed before startRecord, because the worker feeds every chunk to the native encoder
     * this call prepares. The 20 and the path are passed through unchanged.
     */
    public static boolean initRecord(String strRecordFullPath)
    {
        return JoyVoiceProcessor.InitEncode(20, strRecordFullPath);
    }

    /**
     * 开始录音
     */
    public static void startRecord()
    {
        // Only one recording at a time: the worker sets recordThread back to null when it
        // finishes, fails or throws.
        if (null != recordThread)
        {
            Log.e("VoiceLib","Alread in recording, record request canceled!");
            return;
        }

        // Set before the worker starts, so a stopRecord() made before it runs is not overwritten.
        strRecReason = "";
        isRecording = true;
        recordThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Asks the platform for its smallest workable buffer for this format.
                    int bufferRecordSize = AudioRecord.getMinBufferSize(mSampleRateInHz,
                            AudioFormat.CHANNEL_IN_MONO, mAudioFormat);

                    // Enforces a floor of 3200 bytes, which is 200 ms of 8 kHz 16-bit mono. For
                    // example, a reported minimum of 1280 becomes 3200.
                    if(bufferRecordSize < 3200)
                        bufferRecordSize = 3200;

                    mAudioRecord = new AudioRecord(mAudioSource, mSampleRateInHz,
                            AudioFormat.CHANNEL_IN_MONO, mAudioFormat, bufferRecordSize);

                    // If the recorder did not reach the initialized state (for example, with no
                    // microphone access), it is released and the failure is reported with recOK
                    // false.
                    if(AudioRecord.STATE_INITIALIZED == mAudioRecord.getState() )//检测是否可以进入初始化状态
                    {
                        // 分配内存空间
                        byte[] tempBuffer = new byte[bufferRecordSize];


                        mRecordTimer = new Timer();
                        mRecordTimerTask = new TimerTask()
                        {
							/* 到了规定录音时间后停止录音 */
                            @Override
                            public void run()
                            {
                                //录音停止: the reason is set before the flag, so the worker
                                // that sees the flag reports "max"; it cancels this timer itself.
                                strRecReason = "max";
                                isRecording = false;
                            }
                        };
                        // Caps a recording at 60000 ms. When the task fires it only drops the
                        // flag, and the loop below ends on its next pass.
                        mRecordTimer.schedule(mRecordTimerTask, 60000L); //开始定时

                        mAudioRecord.startRecording();// 开始录音
                        // 1200 bytes is 600 samples, or 75 ms at this rate.
                        mAudioRecord.read(tempBuffer, 0, 1200);//扔掉一点用不着的数据

                        while (isRecording)
                        {
                            // Any negative readlen is an error; only the bytes read are encoded.
                            int readlen = mAudioRecord.read(tempBuffer, 0, bufferRecordSize);

                            if(0 > readlen)
                            {
                                strRecReason = "error";
                                break;
                            }

                            // The return value of Encode is not checked, so a failed chunk does
                            // not stop the recording.
                            JoyVoiceProcessor.Encode(readlen,tempBuffer);
                        }
                        // Every way out of the loop ends the 60 s timer of this recording; read
                        // once, as stopRecord() may clear the field meanwhile.
                        Timer recordTimer = mRecordTimer;
                        if (null != recordTimer)
                            recordTimer.cancel();

                        // The recorder is released before recordThread is cleared, so a new
                        // startRecord let through by the null thread builds its AudioRecord only
                        // after this one is gone.
                        mAudioRecord.stop();//停止录音
                        mAudioRecord.release();//释放资源
                        mAudioRecord = null;

                        recordThread = null;
                        isRecording = false;

                        if(null != callbackNotifier)
                        {
                            // recOK is true on every loop exit, including a read error; only the
                            // reason ("stop", "max" or "error") tells these cases apart.
                            callbackNotifier.RecordStatusNotify(true, strRecReason);
                        }
                    }
                    else
                    {
                        mAudioRecord.release();//释放资源
                        mAudioRecord = null;
                        recordThread = null;
                        isRecording = false;
                        if(null != callbackNotifier)
                        {
                            callbackNotifier.RecordStatusNotify(false, "Init recorder failed!");
                        }
                    }
                }
                catch (Throwable t)
                {
                    Log.e("AudioRecord", "Record Error");
                    // Any exception or error from the constructor, reads, encoding or the callback
                    // above ends up here, and the failure is reported with recOK false.
                    strRecReason = "Record error";

                    if (null != mRecordTimerTask)
                    {
                        mRecordTimerTask.cancel();
                        mRecordTimerTask = null;
                    }
                    if (null != mRecordTimer)
                    {
                        mRecordTimer.cancel();
                        mRecordTimer = null;
                    }

                    // The recorder may be unmade, or already released and cleared.
                    if (null != mAudioRecord)
                    {
                        if (AudioRecord.STATE_INITIALIZED == mAudioRecord.getState())
                            mAudioRecord.stop();//停止录音
                        mAudioRecord.release();//释放资源
                    }
                    mAudioRecord = null;
                    recordThread = null;
                    isRecording = false;
                    if(null != callbackNotifier)
                    {
                        // The release above happens before this call, so a throwing callback
                        // cannot leave the recorder held or recordThread set.
                        callbackNotifier.RecordStatusNotify(false, strRecReason);
                    }
                }
            }
        });
        recordThread.start();
    }


    /**
     * 停止录音
     */
    public static void stopRecord()
    {
        // The reason is set before the flag, so the worker that sees the flag drop reports "stop".
        // The call only signals: the recorder is released and the callback arrives later on the
        // worker thread.
        strRecReason = "stop";
        isRecording = false;

        // The timer is cancelled here as well, so it cannot overwrite "stop" with "max" after a
        // manual stop.
        if (null != mRecordTimer)
        {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
        if (null != mRecordTimerTask)
        {
            mRecordTimerTask.cancel();
            mRecordTimerTask = null;
        }
    }


    /**
     * Must succeed before startPlay, because the worker's Decode calls read from the file this
     * call opens.
     */
    public static boolean initPlay(String strRecordFullPath)
    {
        return JoyVoiceProcessor.InitDecode(20, strRecordFullPath);
    }

    public static void startPlay()
    {
        // A second startPlay while a playback thread exists is ignored and not logged.
        if (null == playThread)
        {
            // Set before the worker starts, so a stopPlay() made before it runs is not overwritten.
            isPlaying = true;
            strPlayReason = "end";
            playThread = new Thread(new Runnable()
            {
                public void run()
                {
                    // Lowers the worker's priority using the Android thread-priority API.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try
                    {
                        boolean bStarted = false;

                        int minBufSize = AudioTrack.getMinBufferSize(mSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, mAudioFormat);

                        // Rounds twice the minimum buffer up to a multiple of 800 strictly above
                        // it. For example, a minimum of 1000 gives 2000/800 = 2, then (2+1)*800 =
                        // 2400; a minimum of 800 gives 1600/800 = 2, which also becomes 2400.
                        int bestPlaySize =((minBufSize*2/800)+1)*800;

                        // The track's own buffer is only the minimum size, while each decoded
                        // chunk is larger; in stream mode the write call waits until the chunk has
                        // been queued.
                        audioTrack = new AudioTrack(mStreamType, mSampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                                mAudioFormat, minBufSize, AudioTrack.MODE_STREAM);

                        audioTrack.setStereoVolume(1.0f, 1.0f);

                        while (isPlaying)
                        {

							// According to the native declaration, Decode returns empty once the
							// file has been played through.
							byte[] arr = JoyVoiceProcessor.Decode(bestPlaySize);

							if (null == arr || 0 >= arr.length) // 没有解码出数据时结束播放
							{
                                break;
							}

                            int writeResult = audioTrack.write(arr, 0, arr.length);

                            // play() is called only after the first write, so the track already
                            // holds data when it starts.
                            if( !bStarted )
                            {
                                audioTrack.play();// 开始播放
                                bStarted = true;
                            }

                            if(AudioTrack.ERROR_INVALID_OPERATION == writeResult)
                            {
                                break;
                            }

                            // A chunk of one byte or less is still written, but it ends playback.
                            if( 1 >= arr.length )
                            {
                                break;
                            }
                        }
                        try
                        {
                            Thread.sleep(500);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        audioTrack.stop(); // 停止播放
                        audioTrack.release(); // 释放资源
                        audioTrack = null;
                        playThread = null;

                        if(null != callbackNotifier)
                        {
                            // Reports success with "end" when the data ran out or a write failed,
                            // and with "stop" when stopPlay ended the loop.
                            callbackNotifier.PlayStatusNotfiy(true, strPlayReason);
                        }

                    }
                    catch (Throwable t)
                    {
                        // The track may be unmade, or already released and cleared; it is let go
                        // before the callback, so a throwing callback cannot keep playThread set.
                        if (null != audioTrack)
                        {
                            if (AudioTrack.STATE_INITIALIZED == audioTrack.getState())
                                audioTrack.stop(); // 停止播放
                            audioTrack.release(); // 释放资源
                        }
                        audioTrack = null;
                        playThread = null;
                        if(null != callbackNotifier)
                        {
                            // Any exception or error in the worker, including one from the success
                            // callback above, is reported as a failure with "error".
                            callbackNotifier.PlayStatusNotfiy(false, "error");
                        }
                    }
                }
            });
            playThread.start();
        }
    }

    /**
     * 停止播放
     */
    public static void stopPlay()
    {
        // The reason is set before the flag, so the worker reports "stop". The track is released
        // later, on the worker thread.
        strPlayReason = "stop";
        isPlaying = false;
    }


    /**
     * Returns false without changing any state if any string is null or empty. A true result only
     * means the request was handed to the HTTP helper, not that the upload succeeded.
     */
    public static boolean uploadVoiceFile(String strFullPath, String sRequestID, String sAccount, String sPServer, String sProle, int roleLevel)
    {
        if(null==strFullPath || null==sRequestID || null==sAccount || null==sPServer || null==sProle)
            return false;

        if(0==strFullPath.length() || 0==sRequestID.length() || 0==sAccount.length() || 0==sPServer.length() || 0==sProle.length())
            return false;

        strAccount = sAccount;
        strPlayerServer = sPServer;
        strCharacterName = sProle;
        nPlayerLevel = roleLevel;

        JSONObject outJson = new JSONObject();
        try
        {
            // The role details are put under the numeric keys shown, and the level is sent as a
            // string.
            outJson.put("28", sAccount);
            outJson.put("29", sPServer);
            outJson.put("30", sProle);
            outJson.put("31", ""+roleLevel);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }

        String httpReqParam = HttpProcessor.getInstance().makeHttpParams(outJson);
        // The query text is appended directly to the base URL from init. If init has not run, the
        // base is an empty string.
        String httpReqUrl = strUploadUrl + httpReqParam;

        HttpProcessor.getInstance().httpPostFile(httpReqUrl, sRequestID, strFullPath);

        return true;
    }


    /**
     * Validates its arguments the same way as uploadVoiceFile, and additionally requires a
     * non-empty voice ID, which is sent under its own key.
     */
    public static boolean downloadVoiceFile(String sFullPath, String sRequestID, String sVoiceID, String sAccount, String sPServer, String sProle, int roleLevel)
    {
        if(null==sFullPath || null==sRequestID || null==sVoiceID || null==sAccount || null==sPServer || null==sProle)
            return false;

        if(0==sFullPath.length() || 0==sRequestID.length() || 0==sVoiceID.length() || 0==sAccount.length() || 0==sPServer.length() || 0==sProle.length())
            return false;

        strAccount = sAccount;
        strPlayerServer = sPServer;
        strCharacterName = sProle;
        nPlayerLevel = roleLevel;

        JSONObject outJson = new JSONObject();
        try
        {
            outJson.put("28", sAccount);
            outJson.put("29", sPServer);
            outJson.put("30", sProle);
            outJson.put("31", ""+roleLevel);

            outJson.put("96", sVoiceID);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }

        String httpReqParam = HttpProcessor.getInstance().makeHttpParams(outJson);
        String httpReqUrl = strDownloadUrl + httpReqParam;


        // A true result from this method only means the download request was issued to sFullPath,
        // not that it completed.
        HttpProcessor.getInstance().httpDownload(httpReqUrl, sRequestID, sFullPath);

        return true;
    }
}
