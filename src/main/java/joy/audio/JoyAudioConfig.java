package joy.audio;

/**
 * Names of the requests JoyAudioLibJNIWrapper posts to itself; each ordinal is the message code.
 */
public interface JoyAudioConfig
{
	enum JoyAudioNativeInterface
	{
		/**
		 * First constant, so its message code is 0; reordering or inserting constants changes
		 * every later code.
		 */
		kJoyAudioNativeInit,
		kJoyAudioNativeStartRecord,
		kJoyAudioNativeStopRecord,
		kJoyAudioNativeStartPlay,
		kJoyAudioNativeStopPlay
	}
}
