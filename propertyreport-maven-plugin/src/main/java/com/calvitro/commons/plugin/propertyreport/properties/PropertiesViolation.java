/*
 * One failed check about a single property, with a message for the build log.
 */
package com.calvitro.commons.plugin.propertyreport.properties;

public interface PropertiesViolation {
    String getFailureMessage();

    Property getProperty();
}
