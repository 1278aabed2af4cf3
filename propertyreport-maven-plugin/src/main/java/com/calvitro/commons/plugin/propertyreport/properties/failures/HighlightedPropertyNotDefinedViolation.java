/*
 * Builds a fixed failure message for a property that is highlighted in a properties file but
 * absent from a template, and pairs it with that property. The message is assembled once in the
 * constructor from the property's key, project, resource and default value plus the template name,
 * and both accessors then just return the stored values.
 */
package com.calvitro.commons.plugin.propertyreport.properties.failures;

import com.calvitro.commons.plugin.propertyreport.properties.PropertiesViolation;
import com.calvitro.commons.plugin.propertyreport.properties.Property;

public class HighlightedPropertyNotDefinedViolation implements PropertiesViolation {

    private final String message;

    private final Property property;

    /**
     *
     * @param property must not be {@code null}
     * @param resource must not be {@code null}
     */
    public HighlightedPropertyNotDefinedViolation(final Property property, final String resource) {
        // The 140 is only a starting capacity; the builder grows for longer keys or paths.
        final StringBuilder messageBuilder = new StringBuilder(140);
        messageBuilder.append("Property '");
        messageBuilder.append(property.getKey());
        messageBuilder.append("' of project '");
        messageBuilder.append(property.getProject());
        messageBuilder.append("' is highlighted in properties file '");
        messageBuilder.append(property.getResource());
        messageBuilder.append("' but is not listed in template '");
        messageBuilder.append(resource);
        messageBuilder.append(".\nThe default value of the property is '");
        messageBuilder.append(property.getDefaultValue());
        messageBuilder.append("'.");

        message = messageBuilder.toString();
        this.property = property;
    }

    @Override
    public String getFailureMessage() {
        return message;
    }

    @Override
    public Property getProperty() {
        return property;
    }
}
