/*
 * Stand-in for the maker's kernel, which no registry serves: only the members this project calls.
 */
package com.calvitro.kernel.services.persistence;

import com.calvitro.kernel.api.ManagedObject;
import com.calvitro.kernel.api.PropertyAware;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A managed object keeping its attributes by name: plain values, and localized values per locale.
 * A localized value set to null is removed.
 */
public class GenericManagedObject implements ManagedObject, PropertyAware {

	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final Map<String, Map<Locale, Object>> localizedAttributes = new LinkedHashMap<>();

	/**
	 * @return a copy of the attribute's values per locale, or null if it has none
	 */
	public Map<Locale, Object> getLocalizedAttribute(final String attribute) {
		final Map<Locale, Object> values = localizedAttributes.get(attribute);
		return values == null ? null : Collections.unmodifiableMap(new HashMap<>(values));
	}

	public Object getAttribute(final String attribute, final Locale locale) {
		final Map<Locale, Object> values = localizedAttributes.get(attribute);
		return values == null ? null : values.get(locale);
	}

	public void setAttribute(final String attribute, final Object value, final Locale locale) {
		if (value == null) {
			final Map<Locale, Object> values = localizedAttributes.get(attribute);
			if (values != null) {
				values.remove(locale);
			}
		} else {
			localizedAttributes.computeIfAbsent(attribute, name -> new HashMap<>()).put(locale, value);
		}
	}

	@Override
	public Map<String, Object> getAllProperties() {
		final Map<String, Object> all = new LinkedHashMap<>(attributes);
		for (final String attribute : localizedAttributes.keySet()) {
			all.put(attribute, getLocalizedAttribute(attribute));
		}
		return all;
	}

	@Override
	public void setProperty(final String name, final Object value) {
		attributes.put(name, value);
	}

	@Override
	public void setProperty(final String name, final Object value, final Locale locale) {
		setAttribute(name, value, locale);
	}
}
