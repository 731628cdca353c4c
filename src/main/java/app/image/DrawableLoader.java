/*
 * Loads images from URLs as Drawables, keeping each behind a soft reference in a concurrent map
 * keyed by URL. loadDrawable serves a live cached image at once; otherwise it returns null and
 * fetches the image on a new thread. The result is cached, then posted to a Handler so the
 * callback runs on the thread that called loadDrawable.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 负责下载图片，在下载的同时会放入缓存机制，并通过SoftReference来保存图片
 * 默认的加载方法是loadDrawable，其会在本地缓存内寻找地址中的图片，如果找到则
 * 直接加载，如果找不到则会开启新线程下载图片，并通过在主线程的handler设置更新
 * ui
 */
public class DrawableLoader {

	// Written by the download threads while the UI thread reads it.
	private Map<String, SoftReference<Drawable>> cache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public interface LoadCallback {
		/**
		 * The url is passed back so one callback can tell apart results for several requests.
		 */
		void onDrawableLoaded(Drawable d, String url);
	}

	/**
	 * 本方法会尝试从软引用的hashmap里通过url获取图片，如果找到则直接返回，否则会开辟子线程到下面的地址中获取图片
	 */
	public Drawable loadDrawable(final String url, final LoadCallback callback) {
		// A key whose referent the garbage collector has cleared falls through to a fresh
		// download.
		if (cache.containsKey(url)) {
			SoftReference<Drawable> softReference = cache.get(url);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				System.out.println("loadDrawable");
				callback.onDrawableLoaded(drawable, url);

				return drawable;
			}
		}

		// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must be
		// called from a looper thread such as the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 在本线程中回调，使主线程能够对图片进行初始化
				System.out.println("handleMessage");
				callback.onDrawableLoaded((Drawable) msg.obj, url);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Drawable d = fetchDrawable(url);

				// A failed fetch stores a reference to null, which the check above treats as a
				// miss on the next call.
				cache.put(url, new SoftReference<Drawable>(d));

				Message message = handler.obtainMessage(0, d);

				handler.sendMessage(message);
			}
		}.start();

		// Null means the image will arrive later through the callback.
		return null;
	}

	/**
	 * 从网上读取图片，并返回Drawable
	 */
	public Drawable fetchDrawable(String url) {

		Drawable drawable = null;
		HttpClient client = new DefaultHttpClient();
		try {

			// 设定超时时间
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);

			HttpGet get = new HttpGet(url);

			HttpResponse response = client.execute(get);

			// Any status other than 200 yields null without raising an exception.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				drawable = Drawable.createFromStream(is, "src");
				is.close();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// The finally block still shuts the client down before this null is returned.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;

		} finally {
			// Releases the client's connections and sockets on every path.
			client.getConnectionManager().shutdown();
		}

		return drawable;
	}

	/**
	 * 清除图片缓存
	 */
	public void clearCache() {
		if (cache.size() > 0)
			cache.clear();
	}
}
