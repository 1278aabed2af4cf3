package com.calvitro.commons.dto;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

/**
 * An interface for a dto with flat property structure.
 * <p>
 * This interface enables to manage a Dto with different properties of type string
 * with and without locale.
 */
public interface PropertyAwareDto extends Dto {
    /**
     * @param properties A map holding all properties
     */
    void setProperties(Map<String, Serializable> properties);

    /**
     * @return A map holding all properties
     */
    Map<String, Serializable> getProperties();

    /**
     * Sets the specified property
     * 
     * @param key The property's key
     * @param value The property's value
     */
    void setProperty(String key, String value);

    /**
     * Sets the localized property
     * 
     * @param key The property's key
     * @param value The property's value of a specific locale
     * @param locale The locale to which the value is valid
     */
    void setProperty(String key, String value, Locale locale);

    /**
     * Gets the specified property
     * 
     * @param key The property's key
     * @return The property's value
     */
    String getProperty(String key);

    /**
     * Gets the localized property
     * 
     * @param key The property's key
     * @param locale The locale of the property
     * @return The property's value or null if no property is specified for the desired locale
     */
    String getProperty(String key, Locale locale);
}
