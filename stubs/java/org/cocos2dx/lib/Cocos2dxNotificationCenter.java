// Stands in for the cocos2d-x engine's notification center: listeners registered by name, each
// invoked (method on target) when that name is posted.
package org.cocos2dx.lib;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxNotificationCenter {

	private static final Cocos2dxNotificationCenter sInstance = new Cocos2dxNotificationCenter();

	private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();

	public static Cocos2dxNotificationCenter getInstance() {
		return sInstance;
	}

	public void addEventListener(Object target, String name, Method method) {
		mListeners.add(new Listener(target, name, method));
	}

	public void removeAllObservers(Object target) {
		mListeners.removeIf(l -> l.target == target);
	}

	public void postNotification(String name) {
		for (Listener l : mListeners) {
			if (l.name.equals(name)) {
				try {
					l.method.invoke(l.target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static class Listener {
		final Object target;
		final String name;
		final Method method;

		Listener(Object target, String name, Method method) {
			this.target = target;
			this.name = name;
			this.method = method;
		}
	}
}
