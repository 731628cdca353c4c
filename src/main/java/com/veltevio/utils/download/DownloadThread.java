/*
 * Downloads one inclusive byte range of a URL with an HTTP Range request and writes it at the
 * matching offset of a shared file through LocalRandomAccessFile. The monitor thread polls status
 * and completeBytes while run() advances them. The status moves from not started to running, then
 * to success or failed.
 */
package com.veltevio.utils.download;

import android.os.Environment;
import android.util.Log;

import com.veltevio.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread implements Constants {
	private static final int MAX_BUFFER_SIZE=1024*8;
	
	private int id = -1;
	private String downloadUrl;
	private String savedPath;
	private LocalRandomAccessFile lraFile;
	
	public enum DTStatus {
		DT_NOT_START,
		DT_RUNNING,
		DT_SUCCESS,
		DT_FAILED,
		DT_CANCEL
	};
	
	/**
	 * volatile so the monitor thread sees the status that run() sets.
	 */
	private volatile DTStatus status;
	private long startBytes;
	private long endBytes;
	/**
	 * Guarded by this object's lock: run() adds to it inside synchronized, and the getters are
	 * synchronized.
	 */
	private long completeBytes;
	
	public DownloadThread(int id, 
							String downloadUrl, 
							String savedPath, 
							long startBytes, 
							long endBytes) throws IOException {
		super();
		this.id = id;
		this.downloadUrl = downloadUrl;
		this.savedPath = savedPath;
		this.startBytes = startBytes;
		this.endBytes = endBytes;
		this.completeBytes = 0;
		status = DTStatus.DT_NOT_START;
	}
	
	public int getDownloadID() {
		return id;
	}
	
	public synchronized long getCompleteBytesCount() {
		return completeBytes;
	}
	
	public synchronized long getRemainingBytesCount() {
		// endBytes is inclusive, so the range holds endBytes - startBytes + 1 bytes.
		return ((endBytes - startBytes + 1) - completeBytes);
	}
		
	public synchronized int getProgress() {
		// Example: 100 bytes done in range 0-332 (333 bytes) gives (int)(100/333*100) = 30.
		return (int)((Float.valueOf(completeBytes)/Float.valueOf(endBytes-startBytes+1))*100);
	}
	
	public DTStatus getDownloadStatus() {
		return status;
	}
	
	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		status = DTStatus.DT_RUNNING;
		// test environment state 
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			status = DTStatus.DT_FAILED;
		} else {
			try {
				URL url = new URL(downloadUrl);
	            conn = (HttpURLConnection) url.openConnection();
	            conn.setConnectTimeout(10000); //10s connection timeout
	            conn.setReadTimeout(1200000); //20min read timeout
	            conn.setRequestMethod("GET");
	            conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Accept", "application/vnd.android.package-archive, */*");
				// The range begins after any bytes already counted; with completeBytes 0 and range
				// 333-665, the header is "bytes=333-665".
				conn.setRequestProperty("Range", 
										String.format("bytes=%d-%d",
														startBytes + completeBytes,
														endBytes));
				Log.e("cocos2d-x debug", String.format("Thread No.%d download range: %d - %d", id, startBytes, endBytes));
				conn.connect();
				is = conn.getInputStream();
				
				//存储文件
				lraFile = new LocalRandomAccessFile(savedPath,
														startBytes + completeBytes);
				
				byte[] buffer= new byte[MAX_BUFFER_SIZE];
				int len = 0;
				// The loop reads until the stream returns -1. A write that returns -1 becomes an
				// IOException, and that marks the thread DT_FAILED.
				while ((len=is.read(buffer)) >= 0) {
					if (lraFile.write(buffer, 0, len) < 0)
						throw new IOException("write failed");
					synchronized (this) {
						completeBytes += len;
					}
				}
				
				// A stream that ends early fails the range.
				if(getRemainingBytesCount() <= 0)
					status = DTStatus.DT_SUCCESS;
				else
					status = DTStatus.DT_FAILED;
				conn.disconnect();
				lraFile.close();
				is.close();
			} catch (MalformedURLException e) {
				Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", id, 1));
				status = DTStatus.DT_FAILED;
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", id, 2));
				status = DTStatus.DT_FAILED;
				e.printStackTrace();
			} finally {
				// The connection and the file are closed again here, so they are released on the
				// error paths as well.
				try {
					if(conn != null)
						conn.disconnect();
					
					if(lraFile != null)
						lraFile.close();
				} catch (IOException e) {
					Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", id, 4));
					e.printStackTrace();
				}

				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					Log.e("cocos2d-x debug error", String.format("Thread No.%d error occured! %d", id, 5));
					e.printStackTrace();
				}
			}
		}
	}
}
