/*
 * Downloads a URL into a local file by splitting its byte length into contiguous ranges, each
 * fetched by its own DownloadThread. download first asks for the size, pre-sizes the file, starts
 * one thread per range and then starts a monitor thread. Every 200 ms the monitor sums the
 * threads' byte counts and posts a progress JSONObject to the Handler. It stops once all threads
 * succeed, or it posts an error message as soon as one fails.
 */
package com.veltevio.utils.download;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask {

	public static final int DEFAULT_THREAD_COUNT = 1;
	/**
	 * Message what codes: progress messages carry a JSONObject in obj, and error messages carry a
	 * String.
	 */
	public static final int DOWNLOAD_PROGRESS_MESSAGE = 200;
	public static final int DOWNLOAD_ERROR_MESSAGE = 201;
	
	protected Handler handler;
	protected String downloadUrl;
	protected String savedPath;
	/**
	 * volatile because the caller sets it and the monitor thread both reads and clears it.
	 */
	protected volatile boolean isRunning;
	protected long totalBytes = 0;
	protected long completeBytes = 0;
	
	protected List<DownloadThread> downloadThreads = null;
	
	public DownloadTask(Handler handler) {
		this.handler = handler;
	}
	
	private void sendProgress() {
		if (this.handler != null) {
			Message msg = this.handler.obtainMessage();
			msg.what = DOWNLOAD_PROGRESS_MESSAGE;
			JSONObject json = new JSONObject();
			try {
				// Example: 500 of 1000 bytes gives 50. With totalBytes 0, the float division 0/0
				// is NaN and casts to 0, and the equality check below then reports 100.
				int progress = (int) (Float.valueOf(completeBytes)
						/ Float.valueOf(totalBytes) * 100);
				if(totalBytes == completeBytes){
					progress = 100;
				}
				json.put("progress", progress);
				json.put("totalBytes", totalBytes);
				json.put("completeBytes", completeBytes);
				json.put("filePath", savedPath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msg.obj = json;
			this.handler.sendMessage(msg);
		}
	}

	private void sendError(String err) {
		if (this.handler != null) {
			Message msg = this.handler.obtainMessage();
			msg.what = DOWNLOAD_ERROR_MESSAGE;
			msg.obj = err;
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Any earlier threads are interrupted and dropped before a fresh list is made, so the monitor
	 * only iterates the threads of the current download.
	 */
	public void setThreadCount(int threadCount) {
		if(downloadThreads != null) {
			for(DownloadThread thread : downloadThreads)
				thread.interrupt();
			downloadThreads.clear();
		}
		downloadThreads = new ArrayList<DownloadThread>(threadCount + 1);
	}

	/*
	 * get the download file total bytes
	 */
	public long getDownloadFileSize(String downloadUrl) {
		long connectFileSize = -1;
		// create url by downloadUrl
		URL url;
		try {
			url = new URL(downloadUrl);
		
			// get HttpURLConnection by URL
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Devices at API level 10 or lower keep the connection's default method, so the server
			// sends the body as well as the length.
			if (Build.VERSION.SDK_INT > 10) {
				conn.setRequestMethod("HEAD");
			}
			// getContentLength returns -1 when the length is unknown or the connection fails. It
			// stays -1 when the address can't be opened; createFile then refuses the download.
			connectFileSize = conn.getContentLength();
			Log.e("cocos2d-x debug", "connectFileSize = " + connectFileSize);
			conn.disconnect();
		
		} catch (MalformedURLException e) {
		
			e.printStackTrace();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		return connectFileSize;
	}
	
	public void download(String downloadUrl, String savedPath) throws IOException {
		// A thread count of 0 falls back to DEFAULT_THREAD_COUNT in the overload below.
		download(downloadUrl, savedPath, 0);
	}
	
	public void download(String downloadUrl, String savedPath, int threadCount) throws IOException {
		this.downloadUrl = downloadUrl;
		this.savedPath = savedPath;
		completeBytes = 0;
		
		// The size has to be known before the ranges are split, and createFile throws on a
		// negative length, so the ranges are split only when the size is known.
		totalBytes = getDownloadFileSize(downloadUrl);
		//创建文件
		RandomAccessFile raFile = createFile(savedPath, totalBytes);
		raFile.close();
		
		if (threadCount <= 0)
			threadCount = DEFAULT_THREAD_COUNT;
		
		setThreadCount(threadCount);
		
		//数据分段
		long startBytes = 0;
		// Example: 1000 bytes on 3 threads gives 333 bytes each, so the ranges are 0-332, 333-665
		// and 666-999. The last thread takes the remainder up to the last byte.
		long bytesPerThread = (totalBytes / threadCount); // 每条线程下载的大小
		DownloadThread downloadThread = null;
		for (int i = 0; i < threadCount; ++i) {
			startBytes = i * bytesPerThread;
			long endBytes = (i + 1) * bytesPerThread - 1;
			if (i == (threadCount - 1)) {
				endBytes = totalBytes - 1;
			}
			
			//创建下载线程
			downloadThread = new DownloadThread(i, downloadUrl, savedPath, startBytes, endBytes);
			// Each thread is started before it is added to the list, and the monitor starts only
			// after the loop, so the monitor sees the complete list.
			downloadThread.start();
			downloadThreads.add(downloadThread);
		}
		
		isRunning = true;
		startMonitor();
	}
	
	/**
	 * The file is pre-sized so that each thread can seek to its own offset and write there; the
	 * caller closes the returned file.
	 */
	public RandomAccessFile createFile(String savedPath, long size) throws IOException {
		RandomAccessFile raFile = new RandomAccessFile(savedPath, "rw");
		try {
			raFile.setLength(size);
		} catch (IOException e) {
			raFile.close();
			throw e;
		}
		return raFile;
	}
	
	protected void startMonitor() {
		new Thread() {
			@Override
			public void run() {
				while (isRunning) {
					boolean allDone = true;
					for(DownloadThread thread : downloadThreads) {
						long threadBytes = thread.getCompleteBytesCount();
						// completeBytes is summed again on each pass and reset after the report,
						// so it holds only the latest snapshot. The loop ends once every thread
						// has ended with DT_SUCCESS.
						completeBytes += threadBytes;
						DownloadThread.DTStatus status = thread.getDownloadStatus();
						allDone &= status == DownloadThread.DTStatus.DT_SUCCESS;
						// Once a thread fails, the scan stops and one final progress message still
						// goes out before the loop ends on the cleared flag.
						if(status == DownloadThread.DTStatus.DT_FAILED) {
							DownloadTask.this.isRunning = false;
							DownloadTask.this.sendError("下载新版本出错!");
							break;
						}
					}
					
					sendProgress();
					completeBytes = 0;
					if (allDone)
						isRunning = false;
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
}
