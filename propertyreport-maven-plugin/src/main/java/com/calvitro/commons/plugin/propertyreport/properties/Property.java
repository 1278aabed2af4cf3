/*
 * Holds one key from a properties resource: the project or artifact it came from, the resource
 * path, its value, the cleaned description, the raw source text and whether it is highlighted.
 * Fields are final and set once. Instances are made through PropertyBuilder, which validates the
 * fields and substitutes empty strings for a missing value or description; the package-private
 * constructor itself does no checks.
 */
package com.calvitro.commons.plugin.propertyreport.properties;

public class Property {

    private final String project;
    private final String key;
    private final String defaultValue;
    private final String description;
    /**
     * Comment lines followed by the key/value line, joined with newlines, as assembled by the
     * parser.
     */
    private final String rawText;
    private final boolean highlighted;
    private final String resource;

    Property(final String project, final String resource, final String key, final String defaultValue, final String description,
            final String rawText, final boolean highlighted) {
        this.project = project;
        this.resource = resource;
        this.key = key;
        this.defaultValue = defaultValue;
        this.description = description;
        this.rawText = rawText;
        this.highlighted = highlighted;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public String getRawText() {
        return rawText;
    }

    public String getProject() {
        return project;
    }

    @Override
    public String toString() {
        // Shows only key and value, for example Property 'a=1'.
        return "Property '" + key + "=" + defaultValue + "'";
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public String getResource() {
        return resource;
    }
}
