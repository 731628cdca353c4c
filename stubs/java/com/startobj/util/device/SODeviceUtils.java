// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.startobj.util.string.SOStringUtil;

import java.util.UUID;

public class SODeviceUtils {

	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static SODeviceEntity acquireDeviceInfo(Context context) {
		SODeviceEntity d = new SODeviceEntity();
		d.manufacturer = text(Build.MANUFACTURER);
		d.model = text(Build.MODEL);
		d.serial = text(Build.SERIAL);
		d.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
		d.osVersionName = text(Build.VERSION.RELEASE);
		d.packageName = text(context.getPackageName());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		d.screen = dm.widthPixels + "x" + dm.heightPixels;
		try {
			d.androidID = text(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			d.versionCode = info.versionCode;
			d.versionName = text(info.versionName);
		} catch (Exception e) {
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			d.macAddress = text(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception e) {
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			d.network = info == null ? "" : text(info.getTypeName());
		} catch (Exception e) {
		}
		TelephonyManager tm = null;
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
		}
		if (tm != null) {
			try {
				d.imei1 = text(tm.getImei(0));
			} catch (Exception e) {
			}
			try {
				d.imei2 = text(tm.getImei(1));
			} catch (Exception e) {
			}
			try {
				d.phone = text(tm.getLine1Number());
			} catch (Exception e) {
			}
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (loc != null) {
				d.location = loc.getLatitude() + "," + loc.getLongitude();
			}
		} catch (Exception e) {
		}
		// A device key: derived from ANDROID_ID when there is one, otherwise random.
		d.kid = d.androidID.isEmpty() ? UUID.randomUUID().toString().replace("-", "")
				: SOStringUtil.Md5(d.androidID + d.manufacturer + d.model);
		return d;
	}

	private static String text(String value) {
		return value == null || Build.UNKNOWN.equals(value) ? "" : value;
	}
}
