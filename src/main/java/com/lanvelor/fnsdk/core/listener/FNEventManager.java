/*
 * Singleton registry from event name to listeners; register and notifyAll share one lock on the
 * instance.
 */
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands an SDK event to the listeners registered for its name.
 */
public class FNEventManager {
	private static final FNEventManager instance = new FNEventManager();
	private final Map<String, List<SsjjFNListener>> listeners = new HashMap<String, List<SsjjFNListener>>();

	public static FNEventManager getInstance() {
		return instance;
	}

	public synchronized void register(String eventName, SsjjFNListener listener) {
		// Duplicates are kept, so a listener registered twice is called twice per event.
		if (!listeners.containsKey(eventName)) listeners.put(eventName, new ArrayList<SsjjFNListener>());
		listeners.get(eventName).add(listener);
	}

	/**
	 * Each listener gets code 0, the event name and the event's params.
	 */
	public void notifyAll(String eventName, SsjjFNParams params) {
		List<SsjjFNListener> list;
		synchronized (this) {
			// The list is copied under the lock and listeners are called outside it, so a listener
			// can register during a callback without a concurrent-modification error; an unknown
			// name notifies no one.
			list = listeners.containsKey(eventName) ? new ArrayList<SsjjFNListener>(listeners.get(eventName)) : new ArrayList<SsjjFNListener>();
		}
		for (SsjjFNListener listener : list) {
			// Runs on the caller's thread; this method overloads Object.notifyAll, it does not
			// override it.
			listener.onCallback(0, eventName, params);
		}
	}
}
