/*
 * Groups Property objects by their project name, keeping projects in the order they were first
 * added and properties within a project in the order they arrived. Iteration yields one list per
 * project, which is how the verifier walks every key across all sources.
 */
package com.calvitro.commons.plugin.propertyreport.properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderedProperties implements Iterable<List<Property>> {

    /**
     * A LinkedHashMap keeps project insertion order; duplicate keys, whether in the same project
     * or different ones, are all kept.
     */
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public void addProperty(final Property property) {
        // A project's list is created only when its first property arrives, so no empty list is
        // ever stored and isEmpty is true exactly when no property has been added.
        List<Property> projectProperties = properties.get(property.getProject());
        if (projectProperties == null) {
            projectProperties = new ArrayList<>();
            properties.put(property.getProject(), projectProperties);
        }
        projectProperties.add(property);
    }

    public void addProperties(final List<Property> newProperties) {
        for (final Property property : newProperties) {
            addProperty(property);
        }
    }

    @Override
    public Iterator<List<Property>> iterator() {
        return properties.values().iterator();
    }

    /**
     * An unknown project gives an immutable empty list; a known project returns the live internal
     * list, so changes to it show up here.
     */
    public List<Property> getProperties(final String project) {
        List<Property> result = properties.get(project);
        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + properties + "]";
    }
}
