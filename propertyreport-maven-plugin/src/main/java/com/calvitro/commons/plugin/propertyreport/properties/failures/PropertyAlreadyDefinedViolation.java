/*
 * Describes a property key that is defined in more than one default.properties file, building the
 * whole failure text in the constructor and keeping the duplicated property for getProperty. The
 * message states how many other files define the key, then lists one project and resource pair per
 * line, the duplicated property first and each finding after it in list order.
 */
package com.calvitro.commons.plugin.propertyreport.properties.failures;

import com.calvitro.commons.plugin.propertyreport.properties.PropertiesViolation;
import com.calvitro.commons.plugin.propertyreport.properties.Property;

import java.util.List;

public class PropertyAlreadyDefinedViolation implements PropertiesViolation {

    private final String message;

    private final Property property;

    /**
     * @param duplicatedProperty must not be {@code null}
     * @param findings must not be {@code null}
     */
    public PropertyAlreadyDefinedViolation(final Property duplicatedProperty, final List<Property> findings) {

        final StringBuilder messageBuilder = new StringBuilder(240);
        messageBuilder.append("Property '");
        messageBuilder.append(duplicatedProperty.getKey());
        messageBuilder.append("' defined in '");
        messageBuilder.append(duplicatedProperty.getResource());
        messageBuilder.append("' is already defined in ");
        // The count is the size of findings only, so the duplicated property itself is not
        // counted: with two findings the text reads 'already defined in 2 other', yet three pairs
        // are listed below.
        messageBuilder.append(findings.size());
        messageBuilder.append(" other default.properties file/s.\n");

        messageBuilder.append("This is against the contract that a property must be defined in one default.properties file only.\n");
        messageBuilder.append("Property was found in these projects/files:\n");

        messageBuilder.append(duplicatedProperty.getProject());
        messageBuilder.append(" - ");
        messageBuilder.append(duplicatedProperty.getResource());
        messageBuilder.append('\n');

        for (final Property finding : findings) {
            messageBuilder.append(finding.getProject());
            messageBuilder.append(" - ");
            messageBuilder.append(finding.getResource());
            messageBuilder.append('\n');
        }

        message = messageBuilder.toString();
        property = duplicatedProperty;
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
