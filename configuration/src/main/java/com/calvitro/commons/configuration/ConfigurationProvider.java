package com.calvitro.commons.configuration;

/**
 * Interface for configuration provider callers to read and write typed configurations
 * by their key.
 */
public interface ConfigurationProvider extends BasicConfigurationProvider {	

	/**
	 * Returns the required value of a single key as a boolean.
	 * 
	 * @param key
	 *            the key
	 * @return the boolean value
	 * @throws ValueWrongTypeException
	 *             value is not a boolean
	 * @throws PropertyNotFoundException
	 *             indicates the key has no mapping
	 */
	Boolean getBoolean(final String key) throws ValueWrongTypeException, PropertyNotFoundException;

	/**
	 * Returns the value of a single key as a boolean, or a default value if the key does not exist.
	 * <p>
	 * Note: Calls to this method should be used in combination with {@link #getBooleanOptional(String)} to make an
	 * optional lookup.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value if key has no mapping
	 * @return the boolean value or defaultValue if key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not a boolean
	 */
	boolean getBoolean(final String key, final boolean defaultValue) throws ValueWrongTypeException;

	/**
	 * Returns the optional value of a single key as a boolean.
	 * <p>
	 * Leveraged implementations might return <code>null</code> instead of throwing a
	 * {@link PropertyNotFoundException} for a key which has no mapping.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @return the boolean value or <code>null</code> for key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not a boolean
	 */
	Boolean getBooleanOptional(final String key) throws ValueWrongTypeException;

	/**
	 * Returns the value of a single key as a double.
	 * 
	 * @param key
	 *            the key
	 * @return the double value
	 * @throws ValueWrongTypeException
	 *             indicates the value is not a double
	 * @throws PropertyNotFoundException
	 *             indicates the key has no mapping
	 */
	Double getDouble(final String key) throws ValueWrongTypeException, PropertyNotFoundException;

	/**
	 * Returns the optional value of a single key as a double, or a default value if the key does not exist.
	 * <p>
	 * Note: Calls to this method should be used in combination with {@link #getDoubleOptional(String)} to make an
	 * optional lookup.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value if key has no mapping
	 * @return the double value or defaultValue if key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not a double
	 */
	double getDouble(final String key, final double defaultValue) throws ValueWrongTypeException;

	/**
	 * Returns the optional value of a single key as a double.
	 * <p>
	 * Leveraged implementations might return <code>null</code> instead of throwing a
	 * {@link PropertyNotFoundException} for a key which has no mapping.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @return the double value or <code>null</code> for key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not a double
	 */
	Double getDoubleOptional(final String key) throws ValueWrongTypeException;

	/**
	 * Returns the required value of a single key as a Float.
	 * 
	 * @param key
	 *            the key
	 * @return the Float value
	 * @throws ValueWrongTypeException
	 *             indicates the value is not a Float
	 * @throws PropertyNotFoundException
	 *             indicates the key has no mapping
	 */
	Float getFloat(final String key) throws ValueWrongTypeException, PropertyNotFoundException;

	/**
	 * Returns the optional value of a single key as a Float, or a default value if the key does not exist.
	 * <p>
	 * Note: Calls to this method should be used in combination with {@link #getFloatOptional(String)} to make an
	 * optional lookup.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value if key has no mapping
	 * @return the Float value or defaultValue if key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not a Float
	 */
	float getFloat(final String key, final float defaultValue) throws ValueWrongTypeException;

	/**
	 * Returns the optional value of a single key as a Float.
	 * <p>
	 * Leveraged implementations might return <code>null</code> instead of throwing a
	 * {@link PropertyNotFoundException} for a key which has no mapping.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @return the Float value or <code>null</code> for key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not a Float
	 */
	Float getFloatOptional(final String key) throws ValueWrongTypeException;

	/**
	 * Returns the required value of a single key as an Integer.
	 * 
	 * @param key
	 *            the key
	 * @return the Integer value
	 * @throws ValueWrongTypeException
	 *             indicates the value is not an Integer
	 * @throws PropertyNotFoundException
	 *             indicates the key has no mapping
	 */
	Integer getInteger(final String key) throws ValueWrongTypeException, PropertyNotFoundException;

	/**
	 * Returns the optional value of a single key as an integer, or a default value if the key does not exist.
	 * <p>
	 * Note: Calls to this method should be used in combination with {@link #getIntegerOptional(String)} to make an
	 * optional lookup.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value if key has no mapping
	 * @return the int value or defaultValue if key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not an integer
	 */
	int getInteger(final String key, final int defaultValue) throws ValueWrongTypeException;

	/**
	 * Returns the optional value of a single key as an int.
	 * <p>
	 * Leveraged implementations might return <code>null</code> instead of throwing a
	 * {@link PropertyNotFoundException} for a key which has no mapping.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @return the int value or <code>null</code> for key has no mapping
	 * @throws ValueWrongTypeException
	 *             value is not an integer
	 */
	Integer getIntegerOptional(final String key) throws ValueWrongTypeException;

	/**
	 * Returns the required value of a single key as a String.
	 * 
	 * @param key
	 *            the key
	 * @return the string value
	 * @throws PropertyNotFoundException
	 *             indicates the key has no mapping
	 */
	String getString(final String key) throws PropertyNotFoundException;

	/**
	 * Returns the optional value of a single key as string, or a default value if the key does not exist
	 * <p>
	 * Note: Calls to this method should be used in combination with {@link #getStringOptional(String)} to make an
	 * optional lookup.
	 * </p>
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value if key has no mapping
	 * @return the String value or defaultValue if key has no mapping
	 */
	String getString(final String key, final String defaultValue);

	/**
	 * Returns the optional value of a single key as string.
	 * 
	 * @param key
	 *            the key
	 * @return the String value or <code>null</code> for key has no mapping
	 */
	String getStringOptional(final String key);

	/**
	 * Returns the required value of a single key as a Long.
	 * 
	 * @param key
	 *            the key.
	 * @return the Long value.
	 * @throws ValueWrongTypeException
	 *             value is not a long.
	 * @throws PropertyNotFoundException
	 *             indicates the key has no mapping
	 */
	Long getLong(final String key) throws ValueWrongTypeException, PropertyNotFoundException;

	/**
	 * Returns the value of a single key as a long, or a default value if the key does not exist.
	 * <p>
	 * Note: Calls to this method should be used in combination with {@link #getLongOptional(String)} to make an
	 * optional lookup.
	 * </p>
	 * 
	 * @param key
	 *            the key.
	 * @param defaultValue
	 *            the default value if key has no mapping.
	 * @return the long value or defaultValue if key has no mapping.
	 * @throws ValueWrongTypeException
	 *             value is not a long.
	 */
	long getLong(final String key, final long defaultValue) throws ValueWrongTypeException;

	/**
	 * Returns the value of a single key as a Long or null if entry for the key does not exist.
	 * 
	 * @param key
	 *            the key.
	 * @return the Long value or <b>null</b> for key has no mapping.
	 * @throws ValueWrongTypeException
	 *             value is not a long.
	 */
	Long getLongOptional(final String key) throws ValueWrongTypeException;
}
