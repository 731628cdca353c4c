// Stands in for the cocos2d-x engine's Cocos2dxHelper: the resource directory and the push and app
// delegates, which only log.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	private static String sResourceDirname = "";
	private static final PushDelegate sPushDelegate = new PushDelegate();
	private static final AppDelegate sAppDelegate = new AppDelegate();

	public static void setResourceDirname(String dirname) {
		sResourceDirname = dirname;
		System.out.println("engine: setResourceDirname(" + dirname + ")");
	}

	public static PushDelegate getPushDelegate() {
		return sPushDelegate;
	}

	public static AppDelegate getAppDelegate() {
		return sAppDelegate;
	}

	public static class PushDelegate {
		public void switchToBackstage() {
			System.out.println("engine: switchToBackstage");
		}
	}

	public static class AppDelegate {
		public void beforeDestroy() {
			System.out.println("engine: beforeDestroy");
		}
	}
}
