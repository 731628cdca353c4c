/*
 * Shows a notice image at a size given in dp by the intent extras, optionally closable and
 * optionally linking out. initData copies the extras as strings. initView then sizes the
 * ImageView, wires the close button and the link, and downloads the image on a background thread,
 * setting it on the UI thread when done. The canClose flag, derived from can_close, gates the
 * close button, the back key and closing after the link opens.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageNotifyActivity extends BaseActivity {

	private String title;
	private String imageUrl;
	private String linkUrl;
	private String width, height;
	private String canCloseFlag;
	private boolean canClose;

	private ImageButton closeButton;
	private ImageView imageView;

	@Override
	public void beforeInit() {

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle data = getIntent().getExtras();
		title = data.getString("title");
		imageUrl = data.getString("image");
		linkUrl = data.getString("url");
		width = data.getString("width");
		height = data.getString("height");
		canCloseFlag = data.getString("can_close");
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_image"));

		closeButton = (ImageButton) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_ib_close"));
		imageView = (ImageView) findViewById(SOCommonUtil.getRes4Id(this, "xp_notify_iv_content"));

		// width and height must be integer strings in dp; parseInt throws on null or any other
		// text.
		int w = SODensityUtil.dip2px(this, Integer.parseInt(width));
		int h = SODensityUtil.dip2px(this, Integer.parseInt(height));
		// Changing the existing layout params in place sets the size, and FIT_XY stretches the
		// image to exactly that box.
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// A missing or empty can_close counts as closable, and otherwise only "1" does. Any other
		// value, such as "0", gives no close listener and makes back do nothing.
		canClose = (TextUtils.isEmpty(canCloseFlag) || "1".equals(canCloseFlag));
		if (canClose) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		// The download runs off the UI thread. A failed download yields null, which is still
		// passed to setImageBitmap.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = downloadBitmap(imageUrl);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bm);
					}
				});
			}
		};
		new Thread(runnable).start();

		// Tapping the image opens the link in an external viewer, and the notice closes only when
		// it is closable.
		if (!TextUtils.isEmpty(linkUrl)) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkUrl));
					startActivity(intent);
					if (canClose) {
						finish();
					}
				}
			});
		}

	}

	@Override
	public void afterInit() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns null on failure, since every exception is caught and printed. A URL containing
	 * neither "http" nor "https" leaves conn null, and the resulting exception is caught the same
	 * way. The connect timeout is 6 seconds, and the connection is disconnected once the stream
	 * has been read or has failed to open.
	 */
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = null;
			if (url.contains("http")) {
				conn = (HttpURLConnection) urlObj.openConnection();
			} else if (url.contains("https")) {
				conn = (HttpsURLConnection) urlObj.openConnection();
			}
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			try (InputStream in = conn.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		// When the notice is not closable, the back key is ignored, so the user cannot leave with
		// back.
		if (canClose) {
			super.onBackPressed();
		}
	}
}
