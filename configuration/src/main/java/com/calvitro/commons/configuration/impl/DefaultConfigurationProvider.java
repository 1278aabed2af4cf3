/*
 * Adapts one Apache Commons Configuration instance to the provider contract of
 * AbstractConfigurationProvider, and hands every read, write and clear to that instance. Each
 * value type has three read forms. The required form turns a missing key into
 * PropertyNotFoundException. The default form returns the caller's fallback. The optional form
 * returns null. The typed boolean and numeric getters translate the library's
 * NoSuchElementException and ConversionException into the module's own exceptions. The wrapped
 * configuration is the only state, so a change made through setValueInternal or clearValue shows
 * up in the next read.
 */
package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.AbstractConfigurationProvider;
import com.calvitro.commons.configuration.PropertyNotFoundException;
import com.calvitro.commons.configuration.ValueWrongTypeException;

import java.util.Arrays;
import java.util.Collection;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConversionException;

/**
 * Implementation of a {@link ConfigurationProvider} that uses a single {@link Configuration}-instance as source of
 * properties.
 *
 */
public class DefaultConfigurationProvider extends AbstractConfigurationProvider {

	/**
	 * Fixed-size list from Arrays.asList, returned as is by getSupportedTypes. It names the value
	 * types that have typed getters below. Adding or removing elements through the returned
	 * collection throws UnsupportedOperationException.
	 */
	private static final Collection<Class<?>> SUPPORTED_TYPES = Arrays.asList(Integer.class, Long.class, Float.class,
			String.class, Boolean.class, Double.class);

	/**
	 * Sole source and sink of properties. The constructor stores the caller's instance by
	 * reference, so other holders of the same instance see writes made here, and this provider
	 * sees theirs.
	 */
	private final Configuration configuration;

	/**
	 * @param configuration
	 *            the configuration to use as source for the properties
	 */
	public DefaultConfigurationProvider(final Configuration configuration) {
		this.configuration = configuration;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.ConfigurationProvider#getSupportedTypes()
	 */
	@Override
	public Collection<Class<?>> getSupportedTypes() {
		return SUPPORTED_TYPES;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getValue(java.lang.String)
	 */
	@Override
	public String getValue(final String key) throws PropertyNotFoundException {
		// getProperty returns the raw stored object without conversion, so any non-null value is
		// rendered through String.valueOf. A key stored with several values therefore yields the
		// list's toString form, such as "[a, b]", not a single element.
		final Object value = configuration.getProperty(key);

		if (value != null) {
			return String.valueOf(value);
		}

		// Reached only when the lookup returned null, which is how an absent key shows here.
		throw new PropertyNotFoundException(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getValue(java.lang.String, java.lang.String)
	 */
	@Override
	public String getValue(final String key, final String defaultValue) {
		final Object value = configuration.getProperty(key);

		if (value != null) {
			return String.valueOf(value);
		}

		// Returned untouched and may itself be null; in that case this behaves exactly like
		// getValueOptional.
		return defaultValue;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getValueOptional(java.lang.String)
	 */
	@Override
	public String getValueOptional(final String key) {
		final Object value = configuration.getProperty(key);

		if (value != null) {
			return String.valueOf(value);
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#setValueInternal(java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void setValueInternal(final String key, final Object value) {
		// setProperty replaces any existing value for the key rather than adding another one.
		// Reads through this provider see the new value at once.
		configuration.setProperty(key, value);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.AbstractConfigurationProvider#clearValue(java.lang.String)
	 */
	@Override
	public void clearValue(final String key) {
		// After clearing, the required getters throw PropertyNotFoundException for this key and
		// the default getters return their fallback.
		configuration.clearProperty(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.AbstractConfigurationProvider#getBoolean(java.lang.String)
	 */
	@Override
	public Boolean getBoolean(final String key) throws ValueWrongTypeException, PropertyNotFoundException {
		try {
			// The library returns a primitive that is boxed here, so this never yields null. A
			// missing key raises NoSuchElementException, and a value the library cannot read as a
			// boolean, such as "maybe", raises ConversionException.
			return configuration.getBoolean(key);
		} catch (final NoSuchElementException e) {
			// Keeps the key in the message and the library exception as the cause.
			throw new PropertyNotFoundException(key, e);
		} catch (final ConversionException e) {
			// Only the conversion failure is wrapped; the key travels inside its message, if at
			// all.
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getBoolean(java.lang.String, boolean)
	 */
	@Override
	public boolean getBoolean(final String key, final boolean defaultValue) throws ValueWrongTypeException {
		try {
			// The fallback applies only when the key is absent. A present but unconvertible value
			// still ends in ValueWrongTypeException and does not fall back.
			return configuration.getBoolean(key, defaultValue);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getBooleanOptional(java.lang.String)
	 */
	@Override
	public Boolean getBooleanOptional(final String key) throws ValueWrongTypeException {
		try {
			// The cast selects the wrapper overload, so an absent key yields null. A bad value
			// still throws. The Double, Float, Integer and Long optional getters use the same
			// pattern.
			return configuration.getBoolean(key, (Boolean) null);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.AbstractConfigurationProvider#getDouble(java.lang.String)
	 */
	@Override
	public Double getDouble(final String key) throws ValueWrongTypeException, PropertyNotFoundException {
		try {
			return configuration.getDouble(key);
		} catch (final NoSuchElementException e) {
			throw new PropertyNotFoundException(key, e);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getDouble(java.lang.String, double)
	 */
	@Override
	public double getDouble(final String key, final double defaultValue) throws ValueWrongTypeException {
		try {
			return configuration.getDouble(key, defaultValue);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getDoubleOptional(java.lang.String
	 * )
	 */
	@Override
	public Double getDoubleOptional(final String key) throws ValueWrongTypeException {
		try {
			return configuration.getDouble(key, (Double) null);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.AbstractConfigurationProvider#getFloat(java.lang.String)
	 */
	@Override
	public Float getFloat(final String key) throws ValueWrongTypeException, PropertyNotFoundException {
		try {
			return configuration.getFloat(key);
		} catch (final NoSuchElementException e) {
			throw new PropertyNotFoundException(key, e);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getFloat(java.lang.String, float)
	 */
	@Override
	public float getFloat(final String key, final float defaultValue) throws ValueWrongTypeException {
		try {
			return configuration.getFloat(key, defaultValue);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getFloatOptional(java.lang.String)
	 */
	@Override
	public Float getFloatOptional(final String key) throws ValueWrongTypeException {
		try {
			return configuration.getFloat(key, (Float) null);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.AbstractConfigurationProvider#getInteger(java.lang.String)
	 */
	@Override
	public Integer getInteger(final String key) throws ValueWrongTypeException, PropertyNotFoundException {
		try {
			// getInt returns an int, which is boxed. A stored value such as "12a" surfaces as
			// ValueWrongTypeException, and an absent key as PropertyNotFoundException.
			return configuration.getInt(key);
		} catch (final NoSuchElementException e) {
			throw new PropertyNotFoundException(key, e);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getInteger(java.lang.String, int)
	 */
	@Override
	public int getInteger(final String key, final int defaultValue) throws ValueWrongTypeException {
		try {
			// The int default is boxed to call the Integer overload and the result is unboxed.
			// Because the default is non-null, the unboxing cannot meet a null.
			return configuration.getInteger(key, defaultValue);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getIntegerOptional(java.lang.
	 * String)
	 */
	@Override
	public Integer getIntegerOptional(final String key) throws ValueWrongTypeException {
		try {
			return configuration.getInteger(key, (Integer) null);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.AbstractConfigurationProvider#getString(java.lang.String)
	 */
	@Override
	public String getString(final String key) throws PropertyNotFoundException {

		// With the library's default settings, getString returns null for an absent key, and the
		// check below maps that to PropertyNotFoundException. Unlike the typed getters, no
		// ConversionException is translated here.
		final String value = configuration.getString(key);

		if (value == null) {
			throw new PropertyNotFoundException(key);
		}

		return value;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getString(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String getString(final String key, final String defaultValue) {
		// The fallback is used only when the key is absent, and may be null.
		return configuration.getString(key, defaultValue);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getStringOptional(java.lang.
	 * String)
	 */
	@Override
	public String getStringOptional(final String key) {
		// Returns null for an absent key. It differs from getValueOptional only in converting
		// through the library's getString rather than String.valueOf on the raw object.
		return configuration.getString(key);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.AbstractConfigurationProvider#getLong(java.lang.String)
	 */
	@Override
	public Long getLong(final String key) throws ValueWrongTypeException, PropertyNotFoundException {
		try {
			return configuration.getLong(key);
		} catch (final NoSuchElementException e) {
			throw new PropertyNotFoundException(key, e);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getLong(java.lang.String, long)
	 */
	@Override
	public long getLong(final String key, final long defaultValue) throws ValueWrongTypeException {
		try {
			return configuration.getLong(key, defaultValue);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.AbstractConfigurationProvider#getLongOptional(java.lang.String)
	 */
	@Override
	public Long getLongOptional(final String key) throws ValueWrongTypeException {
		try {
			// Same null-for-absent rule as the other optional getters. A value such as "ten"
			// raises ValueWrongTypeException.
			return configuration.getLong(key, (Long) null);
		} catch (final ConversionException e) {
			throw new ValueWrongTypeException(e);
		}
	}
}
