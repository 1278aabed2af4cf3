/*
 * Adapts a BasicConfigurationProvider to the Commons Configuration interface so it can be placed
 * in a CompositeConfiguration. Only single-key operations are passed through: setProperty,
 * containsKey, getProperty and clearProperty map onto the provider's setValue, getValueOptional
 * and clearValue. Every other method, including key enumeration and all typed getters, throws
 * UnsupportedOperationException. Callers must therefore read raw values through getProperty, for
 * instance through the caching configuration that derives typed values itself.
 */
package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.BasicConfigurationProvider;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;

public class BasicConfigurationProviderAdapter implements Configuration {

	/**
	 * The wrapped provider; the adapter keeps no state of its own, so every call reaches the
	 * provider directly.
	 */
	private final BasicConfigurationProvider configurationProvider;

	public BasicConfigurationProviderAdapter(BasicConfigurationProvider configurationProvider) {
		this.configurationProvider = configurationProvider;
	}

    /** BasicConfigurationProvider API */
	@Override
	public void setProperty(String key, Object value) {
		// The value is passed on as given, with no conversion or list splitting here.
		configurationProvider.setValue(key, value);
	}
	@Override
	public boolean containsKey(String key) {
		// A key whose optional lookup yields null counts as absent, so a key mapped to null cannot
		// be told apart from a missing one.
		return configurationProvider.getValueOptional(key)!=null;
	}
	@Override
	public Object getProperty(String key) {
		// Returns the provider's optional value unchanged, and null when it is absent, rather than
		// failing on a missing key.
		return configurationProvider.getValueOptional(key);
	}
	@Override
	public void clearProperty(String key) {
		// Delegates removal to the provider; the adapter caches nothing, so the next lookup sees
		// the change.
		configurationProvider.clearValue(key);
	}

    /** Unsupported operations */
    @Override
    public boolean isEmpty() {
        // Throws, as getKeys below does, so anything that needs to inspect or walk the whole key
        // set cannot use this adapter.
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Iterator<String> getKeys() {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Configuration subset(String prefix) {
        // No prefix views are offered, so code that needs a subset must query full keys one at a
        // time through getProperty.
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public void addProperty(String key, Object value) {
        // Adding a further value to a key throws; only single-value writes through setProperty are
        // passed on.
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public void clear() {
        // Bulk clearing throws, so keys must be removed one at a time with clearProperty.
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Iterator<String> getKeys(String prefix) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Properties getProperties(String key) {
        // Splitting a value into a Properties object is not offered either.
        throw new UnsupportedOperationException("Method not supported");
    }
    /**
     * Every typed getter from here to the end throws, so conversion to booleans, numbers, strings
     * and lists must happen on the object that getProperty returns.
     */
    @Override
    public boolean getBoolean(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public byte getByte(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public byte getByte(String key, byte defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Byte getByte(String key, Byte defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public double getDouble(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public double getDouble(String key, double defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Double getDouble(String key, Double defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public float getFloat(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public float getFloat(String key, float defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Float getFloat(String key, Float defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public int getInt(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public int getInt(String key, int defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public long getLong(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public long getLong(String key, long defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Long getLong(String key, Long defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public short getShort(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public short getShort(String key, short defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public Short getShort(String key, Short defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public BigDecimal getBigDecimal(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public BigInteger getBigInteger(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public BigInteger getBigInteger(String key, BigInteger defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public String getString(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public String getString(String key, String defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public String[] getStringArray(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public List<Object> getList(String key) {
        throw new UnsupportedOperationException("Method not supported");
    }
    @Override
    public List<Object> getList(String key, List<?> defaultValue) {
        throw new UnsupportedOperationException("Method not supported");
    }
}
