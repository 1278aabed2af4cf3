package com.calvitro.commons.configuration;

import java.util.Collection;

public abstract class AbstractConfigurationProvider implements ConfigurationProvider {

	/**
	 * Do internal actual set of value.
	 * 
	 * @param key
	 *            key of the value.
	 * @param value
	 *            the object that value needs to become.
	 */
	protected abstract void setValueInternal(String key, Object value);

	/**
	 * @return Returns the set of all supported types.
	 */
	public abstract Collection<Class<?>> getSupportedTypes();

	/**
	 * Rejects null value before null key, so a call with both null reports the value. Type match
	 * is exact on the runtime class, so a subclass of a supported type is refused.
	 */
	@Override
	public final void setValue(final String key, final Object value) {
		if (value == null) {
			throw new IllegalArgumentException("Value cannot be null!");
		}
		if (key == null) {
			throw new IllegalArgumentException("Key cannot be null!");
		}
		// getSupportedTypes() is called again to build the message, so it should be cheap and
		// stable.
		if (getSupportedTypes().contains(value.getClass())) {
			setValueInternal(key, value);
		} else {
			throw new IllegalArgumentException("Value type not supported! Supported types: "
					+ getSupportedTypes().toString());
		}
	}
}
