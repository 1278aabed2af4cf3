/*
 * Stand-in for the maker's kernel, which no registry serves: only the members this project calls.
 */
package com.calvitro.kernel.api;

import java.util.Locale;
import java.util.Map;

/**
 * An object holding named properties, plain or localized.
 */
public interface PropertyAware {

	/**
	 * @return every property by name: a plain value, or for a localized property a map from locale to value
	 */
	Map<String, Object> getAllProperties();

	void setProperty(String name, Object value);

	void setProperty(String name, Object value, Locale locale);
}
