package com.calvitro.commons.configuration;

/**
 * Interface for managing the value of a single key.
 */
public interface BasicConfigurationProvider {

	/**
	 * Returns the raw value of a single key.
	 * 
	 * @param key
	 *            the key
	 * @return the value
	 * @throws PropertyNotFoundException
	 *             indicates the key has no mapping
	 */
	String getValue(final String key) throws PropertyNotFoundException;

	/**
	 * Returns the raw value of a single key, or a default value if the key has no mapping.
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value if key has no mapping
	 * @return the value or defaultValue if key has no mapping
	 */
	String getValue(final String key, final String defaultValue);

	/**
	 * Returns the raw value of a single key.
	 * 
	 * @param key
	 *            the key
	 * @return the value or null for key has no mapping
	 */
	String getValueOptional(final String key);

	/**
	 * Sets a single key to the given value.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	void setValue(final String key, final Object value);

	/**
	 * Removes any value for the given key.
	 * 
	 * @param key
	 *            the key to remove
	 */
	void clearValue(final String key);
}
