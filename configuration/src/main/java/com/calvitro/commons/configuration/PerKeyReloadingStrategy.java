package com.calvitro.commons.configuration;

/**
 * A strategy that defines for each key if properties need to be reloaded or not.
 * <code>reloadingRequired</code> is checked for a key and <code>reloadingPerformed</code> is called once the key was
 * reloaded successfully.
 */
public interface PerKeyReloadingStrategy {

	/**
	 * Check for a key if reloading is needed.
	 * 
	 * @param key
	 *            the key to be checked
	 * @return <code>true</code> if some changes had been made
	 */
	boolean reloadingRequired(final String key);

	/**
	 * This method is called after the configuration has been reloaded successfully.
	 * 
	 * @param key
	 *            the key to be checked
	 */
	void reloadingPerformed(final String key);

}
