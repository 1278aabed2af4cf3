/*
 * Collects the fields of one Property through chained setters and validates them in build().
 * Description and raw text build up line by line, joined with newlines, so call order decides line
 * order; the other setters overwrite. build() requires key, project, raw text and resource, and
 * turns a missing value or description into an empty string.
 */
package com.calvitro.commons.plugin.propertyreport.properties;

import java.util.List;

public class PropertyBuilder {

    private final String projectToUse;
    private String keyToUse;
    private String defaultValueToUse;
    private String descriptionToUse;
    private String rawTextToUse;
    private boolean highlighted;
    private String resourceToUse;

    public PropertyBuilder(final String project) {
        this.projectToUse = project;
    }

    public PropertyBuilder key(final String propertyKey) {
        this.keyToUse = propertyKey;
        return this;
    }

    public PropertyBuilder defaultValue(final String propertyValue) {
        this.defaultValueToUse = propertyValue;
        return this;
    }

    /**
     * The first call sets the text and later calls append after a newline, so "a" then "b" gives
     * "a\nb". An empty list passed to descriptionLines leaves it null.
     */
    public PropertyBuilder descriptionLine(final String descriptionLine) {
        if (descriptionToUse == null) {
            descriptionToUse = descriptionLine;
        } else {
            descriptionToUse += '\n' + descriptionLine;
        }
        return this;
    }

    public PropertyBuilder descriptionLines(final List<String> descriptionLines) {
        for (final String descriptionLine : descriptionLines) {
            descriptionLine(descriptionLine);
        }
        return this;
    }

    /**
     * Built up the same way as the description; the parser adds comment lines first and the
     * key/value line last.
     */
    public PropertyBuilder rawLine(final String rawLine) {
        if (rawTextToUse == null) {
            rawTextToUse = rawLine;
        } else {
            rawTextToUse += '\n' + rawLine;
        }
        return this;
    }

    public PropertyBuilder rawLines(final List<String> rawLines) {
        for (final String rawLine : rawLines) {
            rawLine(rawLine);
        }
        return this;
    }

    /**
     * Once set, highlighted cannot be cleared on this builder.
     */
    public PropertyBuilder highlight() {
        highlighted = true;
        return this;
    }

    public PropertyBuilder resource(final String newResource) {
        resourceToUse = newResource;
        return this;
    }

    /**
     * The order of the checks decides which exception is thrown when several fields are missing.
     */
    public Property build() {
        if (keyToUse == null) {
            throw new IllegalStateException("Property without key");
        }

        if (projectToUse == null) {
            throw new IllegalStateException("Property without name");
        }

        if (rawTextToUse == null) {
            throw new IllegalStateException("Property without raw text");
        }

        if (resourceToUse == null) {
            throw new IllegalStateException("Property without resource");
        }

        // The description is trimmed as a whole, so outer whitespace goes but inner newlines stay;
        // the default value is not trimmed.
        final String processedDescription = descriptionToUse == null ? "" : descriptionToUse.trim();
        final String processDefaultValue = defaultValueToUse == null ? "" : defaultValueToUse;

        return new Property(projectToUse, resourceToUse, keyToUse, processDefaultValue, processedDescription, rawTextToUse,
                highlighted);
    }
}
