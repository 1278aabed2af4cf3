/*
 * Keeps a local cache of values drawn from another Configuration. Before each containsKey or
 * getProperty, it asks the per-key reloading strategy whether that key must be refreshed from the
 * source.
 */
package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.PerKeyReloadingStrategy;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.Lock;

public class CachingConfiguration extends BaseConfiguration {

	private final Configuration configurationAdapter;
	private final PerKeyReloadingStrategy reloadingStrategy;
	private boolean reloadingInProgress;
	private final Object reloadLock = new Lock(CachingConfiguration.class.getSimpleName());

	public CachingConfiguration(Configuration cachedConfiguration, PerKeyReloadingStrategy reloadingStrategy) {
		this.configurationAdapter = cachedConfiguration;
		this.reloadingStrategy = reloadingStrategy;
	}

	@Override
	public boolean isDelimiterParsingDisabled() {
		// Always true, so a value such as a,b stays one string instead of becoming a list.
		return true;
	}

	@Override
	public void setProperty(String key, Object value) {
		String stringValue = null;
		if (value != null) {
			// Values are stored as strings, and null is passed on as null.
			stringValue = String.valueOf(value);
		}
		synchronized (reloadLock) {
			super.setProperty(key, stringValue);
		}
	}

	@Override
	public boolean containsKey(final String key) {

		reload(key);
		synchronized (reloadLock) {
			return super.containsKey(key);
		}
	}

	@Override
	public Object getProperty(String key) {

		reload(key);
		synchronized (reloadLock) {
			return super.getProperty(key);
		}
	}

	private void reload(String key) {

		synchronized (reloadLock) {
			// The flag stops a nested lookup on the same thread, which the reentrant lock would
			// let in, from starting a second reload. The key is cleared before the fetch, so a
			// null from the source leaves it absent.
			if (!reloadingInProgress && reloadingStrategy.reloadingRequired(key)) {
				try {
					reloadingInProgress = true;
					super.clearProperty(key);
					Object value = configurationAdapter.getProperty(key);
					if (value != null) {
						super.addProperty(key, value);
					}
					reloadingInProgress = false;
					reloadingStrategy.reloadingPerformed(key);
				}
				finally {
					reloadingInProgress = false;
				}
			}
		}
	}
}
