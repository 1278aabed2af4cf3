/*
 * Compares OrderedProperties by key only, ignoring project and value, and reports problems as
 * violations instead of throwing. It checks for keys of a subset missing from a set, keys of one
 * set already present in another, and highlighted keys absent from a collection. Each public
 * method returns a new ArrayList, so callers may append to it.
 */
package com.calvitro.commons.plugin.propertyreport.properties;

import com.calvitro.commons.plugin.propertyreport.properties.failures.HighlightedPropertyNotDefinedViolation;
import com.calvitro.commons.plugin.propertyreport.properties.failures.PropertyAlreadyDefinedViolation;
import com.calvitro.commons.plugin.propertyreport.properties.failures.PropertyNotDefinedViolation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PropertiesVerifier {

    /**
     * Gives one PropertyNotDefinedViolation per subset property whose key is found nowhere in
     * propertiesSet; a key repeated in the subset yields one violation per occurrence.
     */
    public List<PropertiesViolation> verifyPropertyContains(final OrderedProperties propertiesSet,
            final OrderedProperties propertiesSubSet) {
        final List<PropertiesViolation> violations = new ArrayList<>();

        for (final List<Property> projectProperties : propertiesSubSet) {
            for (final Property prop : projectProperties) {
                if (!checkPropertiesContains(propertiesSet, prop)) {
                    violations.add(new PropertyNotDefinedViolation(prop));
                }
            }
        }

        return violations;
    }

    /**
     * Scans the whole set on every call, so each check costs the product of the two sizes.
     */
    private boolean checkPropertiesContains(final OrderedProperties propertiesSet, final Property property) {
        for (final List<Property> projectProperties : propertiesSet) {
            for (final Property prop : projectProperties) {
                if (prop.getKey().equals(property.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first argument is searched and the second supplies the keys. For example, own key x
     * defined by dependencies A and B gives one violation whose findings are A's x and B's x.
     */
    public List<PropertiesViolation> verifyPropertyNotContains(final OrderedProperties properties,
            final OrderedProperties propertiesSet) {
        final List<PropertiesViolation> violations = new ArrayList<>();

        for (final List<Property> projectProperties : propertiesSet) {
            for (final Property prop : projectProperties) {
                violations.addAll(verifyPropertyNotContains(properties, prop));
            }
        }

        return violations;
    }

    private List<PropertiesViolation> verifyPropertyNotContains(final OrderedProperties properties,
            final Property property) {
        final List<Property> findings = new ArrayList<>();

        for (final List<Property> projectProperties : properties) {
            for (final Property prop : projectProperties) {
                if (prop.getKey().equals(property.getKey())) {
                    findings.add(prop);
                }
            }
        }

        // At most one violation per checked property, carrying every match found.
        if (!findings.isEmpty()) {
            return Collections.singletonList(new PropertyAlreadyDefinedViolation(property, findings));
        }

        return Collections.emptyList();
    }

    public List<PropertiesViolation> verifyAllHighlightsListed(final OrderedProperties highlightedProperties,
            final OrderedProperties properties) {
        final List<PropertiesViolation> violations = new ArrayList<>();

        // An empty target yields no highlight violations; the guard also keeps iterator().next()
        // from running on an empty set.
        if (!properties.isEmpty()) {
            for (final List<Property> projectProperties : highlightedProperties) {
                for (final Property prop : projectProperties) {

                    if (prop.isHighlighted() && !checkPropertiesContains(properties, prop)) {
                        // The reported resource is that of the first property in the first project
                        // group; in the template mojo all those properties share the template
                        // file's path.
                        violations.add(new HighlightedPropertyNotDefinedViolation(prop, properties.iterator().next()
                                .get(0).getResource()));
                    }

                }
            }
        }

        return violations;
    }
}
