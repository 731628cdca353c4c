// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Runs each request on a new worker thread and delivers the callbacks on the main thread. */
public class SOHttpConnection {

	private static final int TIMEOUT = 15000;

	public static void get(Context context, SORequestParams params, SOCallBack.SOCommonCallBack callBack) {
		request("GET", params, callBack);
	}

	public static void post(Context context, SORequestParams params, SOCallBack.SOCommonCallBack callBack) {
		request("POST", params, callBack);
	}

	private static void request(final String method, final SORequestParams params, final SOCallBack.SOCommonCallBack callBack) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					String query = params.getParamsStr();
					String url = params.getUrl();
					if ("GET".equals(method) && query != null) {
						url += (url.contains("?") ? "&" : "?") + query;
					}
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method);
					conn.setUseCaches(false);
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if ("POST".equals(method)) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write((query == null ? "" : query).getBytes(StandardCharsets.UTF_8));
						out.close();
					}
					code = conn.getResponseCode();
					body = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
				} catch (Throwable t) {
					error = t;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				deliver(callBack, code, body, error);
			}
		}, "SOHttpConnection");
		thread.setDaemon(true);
		thread.start();
	}

	private static void deliver(final SOCallBack.SOCommonCallBack callBack, final int code, final String body, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (error != null) {
						callBack.onHttpError(error, false);
					} else if (code == 200) {
						callBack.onSuccess(body);
					} else {
						callBack.onCodeError(new SOCallBack.CodeErrorException(code, body));
					}
				} finally {
					callBack.onFinished();
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
