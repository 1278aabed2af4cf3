package com.calvitro.commons.configuration;

import java.util.Set;

/**
 * Interface provides access to configuration properties.
 */
public interface PropertyProvider {
    /**
     * Returns the property for a given Key.
     */
    String getProperty(String key);

    /**
     * Returns the property for the given key. If not configured, the default value is taken.
     *
     * @param key          The property name to access, must not be {@code null}.
     * @param defaultValue The default value to take, if the property cannot be located.
     * @return The property if configured, otherwise the default value, maybe {@code null}
     */
    String getProperty(String key, String defaultValue);

    /**
     * Returns an (unmodifiable) set of all known property keys.
     *
     * @return Set of property keys, never {@code null}.
     */
    Set<String> getPropertyNames();
}
