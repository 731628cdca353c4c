// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.device;

/** Device facts collected by SODeviceUtils.acquireDeviceInfo; a value that could not be read is "". */
public class SODeviceEntity {

	String manufacturer = "";
	String model = "";
	String serial = "";
	String macAddress = "";
	String imei1 = "";
	String imei2 = "";
	String network = "";
	String osVersionCode = "";
	String osVersionName = "";
	String screen = "";
	String androidID = "";
	String phone = "";
	int versionCode;
	String versionName = "";
	String packageName = "";
	String location = "";
	String kid = "";

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getSerial() {
		return serial;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getImei1() {
		return imei1;
	}

	public String getImei2() {
		return imei2;
	}

	public String getNetwork() {
		return network;
	}

	public String getOSVersionCode() {
		return osVersionCode;
	}

	public String getOSVersionName() {
		return osVersionName;
	}

	public String getScreen() {
		return screen;
	}

	public String getAndroidID() {
		return androidID;
	}

	public String getPhone() {
		return phone;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLocation() {
		return location;
	}

	public String getKid() {
		return kid;
	}
}
