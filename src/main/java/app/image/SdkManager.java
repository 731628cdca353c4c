/*
 * Holds the SDK's process-wide state in static fields and persists it to files and one shared
 * preferences file. init resolves the channel and app credentials from several sources.
 * buildDeviceParams gathers device data into a map that fetchRemoteConfig posts, and the reply is
 * written into preferences that the many getters read back. Saved accounts are kept as two
 * encrypted, version-tagged copies: loadAccounts reads them into userList and saveAccounts
 * rewrites both whenever the list or current user changes. buildDeviceParams must run before
 * resolveKid or resolveKidWithBackup, because both read deviceEntity.
 */
package app.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODeviceEntity;
import com.startobj.util.device.SODeviceUtils;
import com.startobj.util.file.SOFileUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.LoadingDialog;
import com.valtavo.msdk.entity.BallMenuEntity;
import com.valtavo.msdk.entity.NoticeEntity;
import com.valtavo.msdk.entity.UserEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Every member is static, so all callers share one channel, credential set, account list and
 * loading dialog for the whole process.
 */
public class SdkManager {
	
	protected static final String TAG = SdkManager.class.getName();
	
	/**
	 * Refreshed on every buildDeviceParams call and null before the first one; resolveKid and
	 * resolveKidWithBackup dereference it.
	 */
	public static SODeviceEntity deviceEntity;
	/**
	 * Only one dialog is tracked at a time; showLoadingDialog cancels the previous one before
	 * replacing this reference.
	 */
	public static LoadingDialog loadingDialog;
	
	/**
	 * Filled by init or setChannel; isTestEnv treats an empty value or "test"/"demo" in any letter
	 * case as a test build.
	 */
	private static String channel;
	private static String appId;
	private static String appSecret;
	private static String wxAppId;
	
	private static String sessionId;
	private static String sessionKey;
	
	/**
	 * Replaced wholesale by loadAccounts and setUserList; getUserList hands out this same list
	 * object, so outside edits change it in place.
	 */
	private static List<UserEntity> userList = new ArrayList<UserEntity>();
	private static List<BallMenuEntity> ballMenuList = new ArrayList<BallMenuEntity>();
	
	/**
	 * Null until setCurrentUser is called, in which case getAccessToken returns an empty string.
	 */
	private static UserEntity currentUser;
	
	/**
	 * Only stored and returned here; nothing in this class branches on it.
	 */
	private static int mode;

	/**
	 * Resolves the channel through a fallback chain: saved preference, then an APK META-INF entry,
	 * then an assets file, then manifest meta-data. Each later source is consulted only while the
	 * value is still empty. The app id, secret and WeChat id come only from manifest meta-data.
	 */
	public static void init(Context context) {
		if (SOCommonUtil.hasContext(context)) {
			try {
				// Any exception in this block is printed and swallowed, so fields assigned after
				// the failing step keep their earlier values.
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				
				// 渠道号获取
				channel = getChannelFromPrefs(context);
				// The preference is checked first, so a channel saved by setChannel overrides
				// anything packaged in the APK.
				if (TextUtils.isEmpty(channel)) {
					channel = readChannelFromApk(context, "channel_");
				}
				if (TextUtils.isEmpty(channel)) {
					channel = SOFileUtil.getFromAssets(context, "xipuchannel.txt");
				}
				if (TextUtils.isEmpty(channel)) {
					channel = appInfo.metaData.getString("kw_channel");
				}
				// Only warns with a toast; initialisation continues, and isTestEnv applies the
				// same test rule later.
				if (TextUtils.isEmpty(channel) || "test".equals(channel.toLowerCase()) || "demo".equals(channel.toLowerCase())) {
					SOToastUtil.toastShow(context, "此信息未配置[游戏渠道:mChannel]时提示");
				}
				
				// appId，appsecret配置
				appId = appInfo.metaData.getString("xp_appid");
				if (TextUtils.isEmpty(appId)) {
					SOToastUtil.toastShow(context, "此信息未配置[游戏ID:xp_appid]时提示");
				}
				appSecret = appInfo.metaData.getString("xp_appsecret");
				if (TextUtils.isEmpty(appSecret)) {
					SOToastUtil.toastShow(context, "此信息未配置[游戏密钥:xp_appsecret]时提示");
				}
				
				// wxAppId配置
				wxAppId = appInfo.metaData.getString("xp_wx_appid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scans the installed APK as a zip and returns what follows "META-INF/" plus the given prefix
	 * in the first matching entry name. For example, with prefix "channel_" the entry
	 * "META-INF/channel_abc" yields "abc". With no match or an IOException the result is an empty
	 * string. The parameter named channel is the prefix and shadows the static field.
	 */
	@SuppressLint("NewApi")
	private static String readChannelFromApk(Context context, String channel) {
		String ret = "";
		ZipFile zipfile = null;
		String prefix = "META-INF/" + channel;
		try {
			String apkPath = context.getApplicationInfo().sourceDir;
			zipfile = new ZipFile(new File(apkPath));
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith(prefix)) {
					ret = entryName;
					// The first match in the zip's enumeration order wins; later matching entries
					// are ignored.
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// With no match ret is still "" and stays "", which lets init fall through to the next
		// channel source.
		ret = ret.replace(prefix, "");
		return ret;
	}
	
	/**
	 * Assigns deviceEntity before anything else, because resolveKid, called further down, reads
	 * it. Values are copied from the entity as returned, so some may be null.
	 */
	public static HashMap<String, String> buildDeviceParams(Activity activity) {
		deviceEntity = SODeviceUtils.acquireDeviceInfo(activity);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("manufacturer", deviceEntity.getManufacturer());
        params.put("model", deviceEntity.getModel());
        params.put("serial", deviceEntity.getSerial());
        params.put("mac_address", deviceEntity.getMacAddress());
        params.put("imei", deviceEntity.getImei1());
        params.put("imei2", deviceEntity.getImei2());
        params.put("network", deviceEntity.getNetwork());
        params.put("os_version", deviceEntity.getOSVersionCode());
        params.put("os_version_name", deviceEntity.getOSVersionName());
        params.put("screen", deviceEntity.getScreen());
        params.put("android_id", deviceEntity.getAndroidID());
        params.put("phone", deviceEntity.getPhone());
        // The stored kid file takes priority over the value reported by the device entity.
        params.put("kid", resolveKid(activity));
        params.put("channel", getChannel());
        params.put("sdk_version", XiPuConfigInfo.SDK_VERSION);
        params.put("sdk_code", XiPuConfigInfo.SDK_CODE);
        // Concatenating with "" turns the numeric version code into the String the map requires.
        params.put("app_version_code", deviceEntity.getVersionCode() + "");
        params.put("app_version_name", deviceEntity.getVersionName());
        params.put("package_name", deviceEntity.getPackageName());
        params.put("location", deviceEntity.getLocation());
        params.put("platform", getPlatform());
		return params;
	}
	
	/**
	 * On the first call the device kid is written to the primary file; later calls return the
	 * file's content instead, keeping the value stable. If the file exists but is empty, the
	 * device kid is returned without rewriting the file. Write or read failures are only logged,
	 * and the device kid is still returned.
	 */
	public static String resolveKid(Activity activity) {
		String nowKid = deviceEntity.getKid();
		String kidFile1 = SOFileUtil.obtainFilePath(activity, XiPuConfigInfo.SDK_FOLDER_LOCATION, XiPuConfigInfo.SDK_ID_FILENAME);
		if (!SOFileUtil.isFileExist(kidFile1)) {
        	try {
				SOFileUtil.writeFileSdcardFile(kidFile1, nowKid, false);
			} catch (IOException e) {
				SOLogUtil.e(TAG, "kid写入错误", false);
			}
        } else {
        	try {
        		// The file is read once for the emptiness check and again for the value.
        		if (!TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidFile1))) {
        			nowKid = SOFileUtil.readFileSdcardFile(kidFile1);
        		}
			} catch (IOException e) {
				SOLogUtil.e(TAG, "kid读取错误", false);
			}
        }
		return nowKid;
	}
	
	/**
	 * Checks the primary file, then the secondary file, then falls back to the device kid, which
	 * is saved only to the secondary file. For example, with both files missing, the device kid is
	 * written to the second path and returned. An IOException is logged, and whatever oldKid held
	 * at that point is returned, possibly an empty string.
	 */
	public static String resolveKidWithBackup(Activity activity) {
		String oldKid = "";
		String kidFile1 = SOFileUtil.obtainFilePath(activity, XiPuConfigInfo.SDK_FOLDER_LOCATION, XiPuConfigInfo.SDK_ID_FILENAME);
		String kidFile2 = SOFileUtil.obtainFilePath(activity, XiPuConfigInfo.SDK_NEW_PATH, XiPuConfigInfo.SDK_DEVICE_ID);
        try {
        	if (SOFileUtil.isFileExist(kidFile1) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidFile1))) {
        		oldKid = SOFileUtil.readFileSdcardFile(kidFile1);
        	} else if (SOFileUtil.isFileExist(kidFile2) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(kidFile2))) {
        		oldKid = SOFileUtil.readFileSdcardFile(kidFile2);
        	}
    		if (TextUtils.isEmpty(oldKid)) {
    			oldKid = deviceEntity.getKid();
        		SOFileUtil.writeFileSdcardFile(kidFile2, oldKid, false);
    		}
		} catch (IOException e) {
			SOLogUtil.e(TAG, "kid读写错误", false);
		}
		return oldKid;
	}
	
	/**
	 * Account data lives in two copies: one under the SDK folder path and one in the app's
	 * internal files directory. The first copy is preferred, and a missing copy is recreated from
	 * the other before parsing.
	 */
	public static void loadAccounts(Context context) {
		if (SOCommonUtil.hasContext(context)) {
			try {
				String accountFileValue = "";
				String accountFile1 = SOFileUtil.obtainFilePath(context, XiPuConfigInfo.SDK_FOLDER_LOCATION, XiPuConfigInfo.SDK_FILENAME);
				String accountFile2 = context.getFilesDir() + File.separator + XiPuConfigInfo.SDK_FILENAME;
				if (SOFileUtil.isFileExist(accountFile1)) {
					accountFileValue = SOFileUtil.readFileSdcardFile(accountFile1);
					// The internal copy is restored only when it is absent; an existing internal
					// copy is not overwritten even if it differs.
					if (!SOFileUtil.isFileExist(accountFile2) && !TextUtils.isEmpty(accountFileValue)) {
						SOFileUtil.writeFileSdcardFile(accountFile2, accountFileValue, false);
					}
				} else if (SOFileUtil.isFileExist(accountFile2)) {
					accountFileValue = SOFileUtil.readFileSdcardFile(accountFile2);
					if (!TextUtils.isEmpty(accountFileValue)) {
						SOFileUtil.writeFileSdcardFile(accountFile1, accountFileValue, false);
					}
				}
				// 文件格式: log_msg:[版本]加密内容，旧格式无版本号
				if (!TextUtils.isEmpty(accountFileValue)) {
					String msg = "";
					String version = "";
					// Example for "log_msg:[v1]XYZ": "[" is at 8, so startIndex is 9; "]" is at
					// 11, so version is "v1" and msg becomes the text from index 12, "XYZ". The
					// old format "log_msg:XYZ" has no "]", so version stays empty and msg is taken
					// after the 8-character tag.
					int startIndex = accountFileValue.indexOf("[") + 1;
					int endIndex = accountFileValue.indexOf("]");
					if (endIndex != -1) {
						version = accountFileValue.substring(startIndex, endIndex);
					}
					// Only "v1" and the unversioned format are understood. Any other version
					// deletes just the SDK-folder copy and leaves userList unchanged.
					if ("v1".equals(version) || "".equals(version)) {
						if (TextUtils.isEmpty(version)) {
							msg = accountFileValue.substring("log_msg:".length());
						} else {
							msg = accountFileValue.substring(endIndex + 1);
						}
						msg = SOFileUtil.decrypt(msg);
						userList = JSON.parseArray(msg, UserEntity.class);
						// Keeps userList non-null when parsing yields nothing, so later size and
						// add calls work.
						if (userList == null) {
							userList = new ArrayList<UserEntity>();
						}
					} else {
						SOFileUtil.deleteFile(accountFile1);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends to the log file; every failure is swallowed, so logging can never interrupt the
	 * caller.
	 */
	public static void writeLog(Context context, String data) {
		if (SOCommonUtil.hasContext(context)) {
			try {
				String logFile = SOFileUtil.obtainFilePath(context, XiPuConfigInfo.SDK_FOLDER_LOCATION, XiPuConfigInfo.SDK_LOG_FILENAME);
				SOFileUtil.writeFileSdcardFile(logFile, data, true);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Either the current or the legacy activation key counts as activated; with no context the
	 * answer is false.
	 */
	public static Boolean checkActivated(Context context) {
		if (!SOCommonUtil.hasContext(context)) {
			return false;
		}
		SharedPreferences preferences = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE);
		if (preferences.getBoolean(XiPuConfigInfo.SP_ISACTIVATE, false) || preferences.getBoolean(XiPuConfigInfo.SP_ISACTIVATE_OLD, false)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes only the current key; the legacy key is read but never set here.
	 */
	public static void setActivated(Context context) {
		if (SOCommonUtil.hasContext(context)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(XiPuConfigInfo.SP_ISACTIVATE, true);
			editor.commit();
		}
	}
	
	public static void setNotFirstRun(Context context) {
		if (SOCommonUtil.hasContext(context)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(XiPuConfigInfo.SP_ISFIRST, false);
			editor.commit();
		}
	}
	
	/**
	 * Returns true until setNotFirstRun has stored false, and also when there is no context.
	 */
	public static boolean isFirstRun(Context context) {
		boolean isfirst = true;
		if (SOCommonUtil.hasContext(context)) {
			isfirst = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getBoolean(XiPuConfigInfo.SP_ISFIRST, true);
		}
		return isfirst;
	}
	
	/**
	 * Uses one preference key per account, formed by appending the account to the fixed key. It
	 * returns 0 when nothing is stored, the account is empty or there is no context.
	 */
	public static Long getBindPhoneRemindTime(Context context, String account) {
		Long time = 0L;
		if (SOCommonUtil.hasContext(context) && !TextUtils.isEmpty(account)) {
			SharedPreferences preferences = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE);
			time = preferences.getLong(XiPuConfigInfo.SP_NOTREMIND_BINDPHONE + account, 0);
		}
		return time;
	}

	/**
	 * Saves the first value given, or the current time in milliseconds when none is passed; extra
	 * values are ignored.
	 */
	public static void setBindPhoneRemindTime(Context context, String account, Long... times) {
		if (SOCommonUtil.hasContext(context) && !TextUtils.isEmpty(account)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			Long time = System.currentTimeMillis();
			if (times.length != 0) {
				time = times[0];
			}
			editor.putLong(XiPuConfigInfo.SP_NOTREMIND_BINDPHONE + account, time);
			editor.commit();
		}
	}

	/**
	 * Removes the key only when the stored time is non-zero, so an explicitly stored 0 stays in
	 * place.
	 */
	public static void clearBindPhoneRemindTime(Context context, String account) {
		if (SOCommonUtil.hasContext(context) && !TextUtils.isEmpty(account)) {
			if (getBindPhoneRemindTime(context, account) != 0) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.remove(XiPuConfigInfo.SP_NOTREMIND_BINDPHONE + account);
				editor.commit();
			}
		}
	}
	
	/**
	 * Same per-account key scheme as the bind-phone reminder, under its own key prefix.
	 */
	public static Long getChangeUsernameRemindTime(Context context, String account) {
		Long time = 0L;
		if (SOCommonUtil.hasContext(context) && !TextUtils.isEmpty(account)) {
			SharedPreferences preferences = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE);
			time = preferences.getLong(XiPuConfigInfo.SP_NOTREMIND_CHANGEUSERNAME + account, 0);
		}
		return time;
	}

	/**
	 * As with the bind-phone reminder, the first passed time wins, otherwise the current
	 * milliseconds are used.
	 */
	public static void setChangeUsernameRemindTime(Context context, String account, Long... times) {
		if (SOCommonUtil.hasContext(context) && !TextUtils.isEmpty(account)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			Long time = System.currentTimeMillis();
			if (times.length != 0) {
				time = times[0];
			}
			editor.putLong(XiPuConfigInfo.SP_NOTREMIND_CHANGEUSERNAME + account, time);
			editor.commit();
		}
	}

	public static void clearChangeUsernameRemindTime(Context context, String account) {
		if (SOCommonUtil.hasContext(context) && !TextUtils.isEmpty(account)) {
			if (getChangeUsernameRemindTime(context, account) != 0) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.remove(XiPuConfigInfo.SP_NOTREMIND_CHANGEUSERNAME + account);
				editor.commit();
			}
		}
	}
	
	public static boolean isUseRandName(Context context) {
		boolean isUse = false;
		if (SOCommonUtil.hasContext(context)) {
			isUse = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getBoolean(XiPuConfigInfo.SP_USERANDNAME, false);
		}
		return isUse;
	}
	
	/**
	 * Only "1" stores true; any other non-empty text stores false, and an empty value leaves the
	 * saved flag untouched.
	 */
	public static void setUseRandName(Context context, String isUse) {
		if (SOCommonUtil.hasContext(context)) {
			if (!TextUtils.isEmpty(isUse)) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.putBoolean(XiPuConfigInfo.SP_USERANDNAME, isUse.equals("1") ? true : false);
				editor.commit();
			}
		}
	}
	
	/**
	 * Empty prefixes are ignored, so a config reply without this field keeps the previously saved
	 * prefix.
	 */
	public static void setRandNamePrefix(Context context, String prefix) {
		if (SOCommonUtil.hasContext(context)) {
			if (!TextUtils.isEmpty(prefix)) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(XiPuConfigInfo.SP_RANDNAMEPREFIX, prefix);
				editor.commit();
			}
		}
	}
	
	public static String getRandNamePrefix(Context context) {
		String randNamePrefix = "";
		if (SOCommonUtil.hasContext(context)) {
			randNamePrefix = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_RANDNAMEPREFIX, "");
		}
		return randNamePrefix;
	}
	
	/**
	 * Unlike most setters here, it stores empty or null values too, which lets parseConfig clear a
	 * previously saved URL.
	 */
	public static void setNewGameUrl(Context context, String url) {
		if (SOCommonUtil.hasContext(context)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(XiPuConfigInfo.SP_NEWGAMEURL, url);
			editor.commit();
		}
	}

	public static String getNewGameUrl(Context context) {
		String newGameUrl = "";
		if (SOCommonUtil.hasContext(context)) {
			newGameUrl = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_NEWGAMEURL, "");
		}
		return newGameUrl;
	}
	
	public static String getFindPasswordUrl(Context context) {
		String findPasswordUrl = "";
		if (SOCommonUtil.hasContext(context)) {
			findPasswordUrl = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_FINDPASSWORDURL, "");
		}
		return findPasswordUrl;
	}
	
	/**
	 * Empty URLs are skipped, so the last saved URL survives a config reply that lacks the field.
	 */
	public static void setFindPasswordUrl(Context context, String url) {
		if (SOCommonUtil.hasContext(context)) {
			if (!TextUtils.isEmpty(url)) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(XiPuConfigInfo.SP_FINDPASSWORDURL, url);
				editor.commit();
			}
		}
	}
	
	public static String getAgreementUrl(Context context) {
		String agreementUrl = "";
		if (SOCommonUtil.hasContext(context)) {
			agreementUrl = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_AGREEMENTURL, "");
		}
		return agreementUrl;
	}
	
	public static void setAgreementUrl(Context context, String url) {
		if (SOCommonUtil.hasContext(context)) {
			if (!TextUtils.isEmpty(url)) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(XiPuConfigInfo.SP_AGREEMENTURL, url);
				editor.commit();
			}
		}
	}
	
	public static String getPayUrl(Context context) {
		String payUrl = "";
		if (SOCommonUtil.hasContext(context)) {
			payUrl = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_PAYURL, "");
		}
		return payUrl;
	}
	
	public static void setPayUrl(Context context, String url) {
		if (SOCommonUtil.hasContext(context)) {
			if (!TextUtils.isEmpty(url)) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(XiPuConfigInfo.SP_PAYURL, url);
				editor.commit();
			}
		}
	}
	
	/**
	 * Generic flag reader over the same preference file; absent keys and a missing context read as
	 * false.
	 */
	public static Boolean getBooleanPref(Context context, String key) {
		Boolean bool = false;
		if (SOCommonUtil.hasContext(context)) {
			bool = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
		}
		return bool;
	}
	
	/**
	 * Can only set a flag to true; nothing here resets it.
	 */
	public static void setBooleanPref(Context context, String key) {
		if (SOCommonUtil.hasContext(context)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(key, true);
			editor.commit();
		}
	}
	
	public static String getHelpUrl(Context context) {
		String helpUrl = "";
		if (SOCommonUtil.hasContext(context)) {
			helpUrl = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_HELPURL, "");
		}
		return helpUrl;
	}
	
	/**
	 * Like setNewGameUrl, this writes unconditionally, so an empty value from parseConfig erases
	 * the saved help URL.
	 */
	public static void setHelpUrl(Context context, String url) {
		if (SOCommonUtil.hasContext(context)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(XiPuConfigInfo.SP_HELPURL, url);
			editor.commit();
		}
	}
	
	/**
	 * Returns null when there is no context; otherwise it parses whatever JSON string setNotices
	 * last saved.
	 */
	public static List<NoticeEntity> getNotices(Context context) {
		if (!SOCommonUtil.hasContext(context)) {
			return null;
		}
		String noticesJson = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_NOTICES, "");
		return JSON.parseArray(noticesJson, NoticeEntity.class);
	}
	
	public static void setNotices(Context context, String noticesJson) {
		if (SOCommonUtil.hasContext(context)) {
			if (!TextUtils.isEmpty(noticesJson)) {
				SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(XiPuConfigInfo.SP_NOTICES, noticesJson);
				editor.commit();
			}
		}
	}
	
	/**
	 * Writes identical content, "log_msg:[v1]" plus the encrypted JSON of userList, to both
	 * copies, matching the v1 branch of loadAccounts. An exception on the first file stops the
	 * loop before the second is written.
	 */
	private static void saveAccounts(Context context) {
		try {
			String[] accountFiles = new String[2];
			accountFiles[0] = context.getFilesDir() + File.separator + XiPuConfigInfo.SDK_FILENAME;
			accountFiles[1] = SOFileUtil.obtainFilePath(context, XiPuConfigInfo.SDK_FOLDER_LOCATION, XiPuConfigInfo.SDK_FILENAME);
			for (int i = 0; i < accountFiles.length; i++) {
				SOFileUtil.writeFileSdcardFile(accountFiles[i], "log_msg:[v1]" + SOFileUtil.encrypt(JSON.toJSONString(userList)), false);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires currentUser to be set. Any entry with the same openid is removed and the current
	 * user is appended, then both files are rewritten. For example, [A,B,C] with a new B becomes
	 * [A,C,B'].
	 */
	public static void saveCurrentUser(Context context) {
		for (int i = 0; i < userList.size(); i++) {
			if (userList.get(i).getOpenid().equals(currentUser.getOpenid())) {
				userList.remove(i);
				break;
			}
		}
		userList.add(currentUser);
		saveAccounts(context);
	}
	
	/**
	 * Prefers the GPS fix and falls back to the network provider; the result can be null when
	 * neither has one. Without location permission the platform throws a SecurityException.
	 */
	public static Location getLastKnownLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location == null ? lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : location;
	}
	
	public static String getChannel() {
		return channel;
	}
	
	public static String getWxAppId() {
		return wxAppId;
	}
	
	public static String getAppId() {
		return appId;
	}
	
	public static String getAppSecret() {
		return appSecret;
	}
	
	public static String getPlatform() {
		return "android";
	}
	
	public static String getAccessToken() {
		return currentUser != null ? currentUser.getAccesstoken() : "";
	}
	
	public static UserEntity getCurrentUser() {
		return currentUser;
	}
	
	public static void setCurrentUser(UserEntity currentUser) {
		SdkManager.currentUser = currentUser;
	}
	
	public static List<UserEntity> getUserList() {
		return userList;
	}
	
	/**
	 * Persists immediately, so the new list replaces both account files.
	 */
	public static void setUserList(Context context, List<UserEntity> userList) {
		SdkManager.userList = userList;
		saveAccounts(context);
	}
	
	public static List<BallMenuEntity> getBallMenuList() {
		return ballMenuList;
	}
	
	/**
	 * Kept in memory only; unlike the user list it is not saved.
	 */
	public static void setBallMenuList(List<BallMenuEntity> ballMenuList) {
		SdkManager.ballMenuList = ballMenuList;
	}
	
	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String sessionId) {
		SdkManager.sessionId = sessionId;
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	public static void setSessionKey(String sessionKey) {
		SdkManager.sessionKey = sessionKey;
	}

	/**
	 * A cancelable dialog that stays until dismissLoading is called, since duration 0 schedules no
	 * auto-dismiss.
	 */
	public static void showLoading(Context context) {
		showLoadingDialog(context, true, 0L);
	}
	
	/**
	 * A positive duration, in milliseconds, posts a delayed dismissLoading. new Handler() binds to
	 * the calling thread's looper, so this must run on a thread that has one.
	 */
	public static void showLoadingDialog(Context context, boolean cancel, long duration) {
		if (SOCommonUtil.hasContext(context)) {
			// Cancels any earlier dialog first, so at most one is ever referenced.
			dismissLoading();
			try {
				loadingDialog = new LoadingDialog(context);
				loadingDialog.setCancelable(cancel);
				loadingDialog.show();
			} catch (Exception e) {
			}
			if (duration > 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
					}
				}, duration);
			}
		}
	}
	
	/**
	 * Cancels without clearing the reference; errors from an already-gone window are swallowed.
	 */
	public static void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			} 
		} catch (Exception e) {
		}
	}
	
	/**
	 * Uses the same test rule as the warning in init.
	 */
	public static boolean isTestEnv() {
		return TextUtils.isEmpty(channel) || "test".equals(channel.toLowerCase()) || "demo".equals(channel.toLowerCase())? true : false;
	}

	/**
	 * Posts the device parameters plus app_id to the config endpoint. On success the reply is
	 * parsed into preferences; HTTP and code errors are only logged, with visibility controlled by
	 * isTestEnv.
	 */
	public static void fetchRemoteConfig(final Activity activity) {
        final HashMap<String, String> params = buildDeviceParams(activity);
        params.put("app_id", SdkManager.getAppId());
		SOHttpConnection.post(activity, new SORequestParams(XiPuConfigInfo.APPCONFIG_URL, params), new SOCallBack.SOCommonCallBack() {
			@Override
			public void onSuccess(Object response) {
				parseConfig((String) response);
			}
			
			@Override
			public void onHttpError(Throwable error, boolean arg1) {
				SOLogUtil.i(TAG, error.toString(), isTestEnv());
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException e) {
				SOLogUtil.i(TAG, e.toString(), isTestEnv());
			}

			@Override
			public void onFinished() {
			}

			// Parses the second element of the mapped array as a JSON object and copies its fields
			// into preferences through the setters above.
			public void parseConfig(String response) {
				try {
					String[] arr = SOJsonMapper.fromJson(response);
					SOLogUtil.i(TAG, arr.toString(), isTestEnv());
					if (arr.length != 0) {
						JSONObject jb = new JSONObject(arr[1]);
						// Absent keys pass "", which these setters ignore, so previously saved
						// values remain.
						setFindPasswordUrl(activity, jb.has("password_url") ? jb.getString("password_url") : "");
						setAgreementUrl(activity, jb.has("agreement_url") ? jb.getString("agreement_url") : "");
						setPayUrl(activity, jb.has("pay_url") ? jb.getString("pay_url") : "");
						setUseRandName(activity, jb.has("use_randname") ? jb.getString("use_randname") : "");
						setRandNamePrefix(activity, jb.has("randname_prefix") ? jb.getString("randname_prefix") : "");
						setNotices(activity, jb.has("broadcast") ? jb.getString("broadcast") : "");
						// A URL is stored only when show_suggest is "1" and suggest_url is
						// present; otherwise "" is stored, clearing it. For example, show_suggest
						// "0" saves an empty URL.
						setNewGameUrl(activity, jb.has("show_suggest") && "1".equals(jb.getString("show_suggest")) && jb.has("suggest_url") ? (!TextUtils.isEmpty(jb.getString("suggest_url")) ? jb.getString("suggest_url") : "") : "");
						setHelpUrl(activity, jb.has("show_help") && "1".equals(jb.getString("show_help")) && jb.has("help_url") ? (!TextUtils.isEmpty(jb.getString("help_url")) ? jb.getString("help_url") : "") : "");
					}
				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), isTestEnv());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The first source in init's channel chain; it is written by setChannel.
	 */
	public static String getChannelFromPrefs(Context context) {
		String channel = "";
		if (SOCommonUtil.hasContext(context)) {
			channel = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).getString(XiPuConfigInfo.SP_CHANNEL, "");
		}
		return channel;
	}

	/**
	 * Updates the live field and persists it, so the next init returns this channel before any
	 * packaged source.
	 */
	public static void setChannel(Context context, String channel) {
		if (SOCommonUtil.hasContext(context) && !TextUtils.isEmpty(channel)) {
			SdkManager.channel = channel;
			SharedPreferences.Editor editor = context.getSharedPreferences(XiPuConfigInfo.SDK_SP_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(XiPuConfigInfo.SP_CHANNEL, channel);
			editor.commit();
		}
	}
	
	public static void setMode(int mode) {
		SdkManager.mode = mode;
	}
	
	public static int getMode() {
		return mode;
	}
}
