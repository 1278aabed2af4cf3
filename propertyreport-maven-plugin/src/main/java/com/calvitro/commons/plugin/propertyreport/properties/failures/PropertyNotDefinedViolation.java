/*
 * Produces the failure for a key that a template properties file lists but no default properties
 * file of the project or its compile-time dependencies defines. The text is fixed at construction
 * from the property's key and resource, and the property is kept for getProperty.
 */
package com.calvitro.commons.plugin.propertyreport.properties.failures;

import com.calvitro.commons.plugin.propertyreport.properties.PropertiesViolation;
import com.calvitro.commons.plugin.propertyreport.properties.Property;

public class PropertyNotDefinedViolation implements PropertiesViolation {

    private final String message;

    private final Property property;

    /**
     *
     * @param property must not be {@code null}
     */
    public PropertyNotDefinedViolation(final Property property) {
        final StringBuilder messageBuilder = new StringBuilder(280);

        messageBuilder.append("Property '");
        messageBuilder.append(property.getKey());
        messageBuilder.append("' is listed in template properties file '");
        messageBuilder.append(property.getResource());
        // These three appends form one paragraph, and each later fragment begins with a space
        // because no separator is added between them.
        messageBuilder.append("' but is not defined in any default properties of this project or compile time dependent projects.");
        messageBuilder.append(" Please assure that this property is defined in a default.properties file");
        messageBuilder.append(" and the defining project is a dependency of this project.");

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
