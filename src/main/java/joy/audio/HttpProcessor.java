package joy.audio;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Uploads and downloads voice files on worker threads and reports each result to the notifier
 * given to init(), on that worker thread.
 */
public class HttpProcessor
{
	/**
	 * Created eagerly; calling init again replaces the notifier, and the last one wins.
	 */
	private static final HttpProcessor sInstance = new HttpProcessor();

	private ProcessResultNotify mNotifier;

	public static HttpProcessor getInstance()
	{
		return sInstance;
	}

	public void init(ProcessResultNotify notifier, Activity activity)
	{
		// Worker threads read this without locking; setting it before starting a transfer makes it
		// visible to that thread.
		mNotifier = notifier;
	}

	/**
	 * Query part for the base URL: "?k1=v1&k2=v2" in the object's key order, keys and values
	 * URL-encoded as UTF-8; "" for an empty or null object.
	 */
	public String makeHttpParams(JSONObject json)
	{
		StringBuilder sb = new StringBuilder();
		if (json == null)
			return "";
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			// '?' goes before the first pair and '&' before the rest. For example, {a:"1",b:"x y"}
			// gives "?a=1&b=x+y".
			sb.append(sb.length() == 0 ? '?' : '&');
			sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8));
			sb.append('=');
			sb.append(URLEncoder.encode(json.optString(key), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/**
	 * POSTs the file's bytes to url, then reports the status code and response body through
	 * HttpUploadResult (-1 and the exception message on a failure).
	 */
	public void httpPostFile(final String url, final String requestId, final String filePath)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				int code;
				String body;
				HttpURLConnection conn = null;
				try
				{
					// The whole file is read into memory. Fixed-length mode then sends it with
					// Content-Length set and without buffering it a second time.
					byte[] data = Files.readAllBytes(Paths.get(filePath));
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					// Any status, 4xx and 5xx included, is reported with its body; only an
					// exception becomes -1.
					code = conn.getResponseCode();
					body = new String(readAll(responseStream(conn, code)), StandardCharsets.UTF_8);
				}
				catch (Exception e)
				{
					code = -1;
					body = e.getMessage();
				}
				finally
				{
					// Disconnected before the notifier runs.
					if (conn != null)
						conn.disconnect();
				}
				// Without a notifier the result is dropped.
				if (mNotifier != null)
					mNotifier.HttpUploadResult(requestId, code, body);
			}
		}).start();
	}

	/**
	 * GETs url; on 200 writes the body to savePath and reports savePath, otherwise reports the
	 * status code and response body (-1 and the exception message on a failure).
	 */
	public void httpDownload(final String url, final String requestId, final String savePath)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				int code;
				String result;
				HttpURLConnection conn = null;
				try
				{
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("GET");
					code = conn.getResponseCode();
					// The body is read fully into memory, even for an error status.
					byte[] data = readAll(responseStream(conn, code));
					// Only 200 saves; another 2xx status reports the body as text instead.
					if (code == HttpURLConnection.HTTP_OK)
					{
						// Overwrites savePath. A failed write reports -1, and the file may be left
						// partly written.
						FileOutputStream out = new FileOutputStream(savePath);
						try
						{
							out.write(data);
						}
						finally
						{
							out.close();
						}
						result = savePath;
					}
					else
					{
						result = new String(data, StandardCharsets.UTF_8);
					}
				}
				catch (Exception e)
				{
					code = -1;
					result = e.getMessage();
				}
				finally
				{
					if (conn != null)
						conn.disconnect();
				}
				if (mNotifier != null)
					mNotifier.HttpDownloadResult(requestId, code, result);
			}
		}).start();
	}

	private static InputStream responseStream(HttpURLConnection conn, int code) throws IOException
	{
		// getErrorStream can be null when there is no body; readAll then gives an empty array.
		return code >= 400 ? conn.getErrorStream() : conn.getInputStream();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		if (in == null)
			return new byte[0];
		try
		{
			// The stream is closed even if reading fails.
			return in.readAllBytes();
		}
		finally
		{
			in.close();
		}
	}
}
