package com.veltevio.jni.usersystem;

/**
 * 通过反射获取用户系统实例，保证在lib库里可以对不同的工程正常执行。
 */
public class UserSystemFactory implements UserSystemConfig {

	// Full name of the user system implementation class
	public static final String USERSYSTEM_IMPLEMENT_CLASS_NAME = "com.veltevio.jni.usersystem.implement.UserSystem";

	/**
	 * Returns null if the class is missing, cannot be instantiated, or is not a UserSystemBase;
	 * callers must check for null.
	 */
	public static UserSystemBase create() {
		UserSystemBase usersystem = null;

		try {
			// Get class from classpath
			Class<?> clazz = Class.forName(USERSYSTEM_IMPLEMENT_CLASS_NAME);

			// Create an instance
			usersystem = (UserSystemBase) clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return usersystem;
	}
}
