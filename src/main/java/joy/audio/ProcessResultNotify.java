/*
 * Declares four callbacks: record and play status, and HTTP upload and download results, each
 * carrying a request ID, code and response data.
 */
package joy.audio;

public interface ProcessResultNotify 
{
	void RecordStatusNotify(boolean recOK, String reason);
	void PlayStatusNotfiy(boolean playOK, String reason);

	void HttpUploadResult(String requestID, int retCode, String responseData);
	void HttpDownloadResult(String requestID, int retCode, String responseData);
}
