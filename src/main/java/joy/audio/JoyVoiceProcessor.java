/*
 * Declares the native encoder and decoder: InitEncode and Encode write recorded PCM chunks into a
 * file, while InitDecode and Decode read one back in chunks.
 */
package joy.audio;

public class JoyVoiceProcessor
{
	/*
	 * length:每轮编码的音频数据长度 fullPath:输出的音频文件名(包括全路径)
	 */
	public native static boolean InitEncode(int length, String fullPath);

	/*
	 * length:编码的数组长度 data:编码数据
	 */
	public native static int Encode(int length, byte[] data);

	/*
	 * length：decode的音频数据长度 fullPath:输入的音频文件(包括全路径)
	 */
	public native static boolean InitDecode(int length, String fullPath);

	/*
	 * length：decode的音频数据长度 音频文件播放完返回空
	 */
	public native static byte[] Decode(int length);
}
