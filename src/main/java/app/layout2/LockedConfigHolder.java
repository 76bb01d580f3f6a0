/*
 * Loads a FallbackConfig once at construction and returns it while holding a lock on the object
 * the caller supplied.
 */
package app.layout2;

import app.core.FallbackConfig;

public class LockedConfigHolder {
	
	private Object lock;
	private FallbackConfig config;
	LockedConfigHolder(Object syncRoot, ServiceLocator2 locator) {
		lock = syncRoot;
		FallbackConfig cfg;
		cfg = FallbackConfig.load();
		this.config = cfg;
	}
	final FallbackConfig getConfig() {
		synchronized (lock) {
			return config;
		}
	}
	
}
