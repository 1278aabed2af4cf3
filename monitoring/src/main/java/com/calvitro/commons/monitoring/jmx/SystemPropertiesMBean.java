/*
 * Publishes a Properties object as a read-only JMX dynamic MBean. getMBeanInfo advertises each
 * string property name, sorted, as a String attribute, and getAttribute and getAttributes read
 * values from the same Properties. setPropertyProvider must be called before any of these, since
 * every method but the setters reads the properties field. Setting attributes and invoking
 * operations leave the properties untouched.
 */
package com.calvitro.commons.monitoring.jmx;

import java.util.Iterator;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Exposes all configured properties as read-only MBean attributes.
 */
@ManagedResource(objectName = "mbeans:name=SystemProperties", description = "MBean to expose all configured properties")
public class SystemPropertiesMBean implements DynamicMBean {

    /**
     * Holds the properties shared by all read methods; it is assigned only through
     * setPropertyProvider.
     */
    private Properties properties;

    @Override
    public Object getAttribute(final String attribute)
            throws AttributeNotFoundException, MBeanException, ReflectionException {
        // An unknown name makes getProperty return null, so the caller gets null and no exception
        // is raised.
        return properties.getProperty(attribute);
    }

    @Override
    public AttributeList getAttributes(final String[] attributes) {
        final AttributeList attributeList = new AttributeList();
        if (attributes != null) {
            for (final String attrName : attributes) {
                final String value = properties.getProperty(attrName);

                // Names with no value are skipped, so the list can be shorter than the request;
                // asking for {"a", "missing"} returns only the attribute for a.
                if (value != null) {
                    attributeList.add(new Attribute(attrName, value));
                }
            }
        }

        return attributeList;
    }

    @Override
    public void setAttribute(final Attribute attribute) {
        // Attributes are read-only.
    }

    @Override
    public AttributeList setAttributes(final AttributeList attributes) {
        return null;
    }

    @Override
    public Object invoke(final String actionName, final Object[] params, final String[] signature) throws MBeanException, ReflectionException {
        return null;
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        // A TreeSet sorts the names alphabetically and drops duplicates, so attributes are listed
        // in a stable order.
        final SortedSet<String> attributeNames = new TreeSet<>();

        for (final String propName : properties.stringPropertyNames()) {
            attributeNames.add(propName);
        }

        final MBeanAttributeInfo attrs[] = new MBeanAttributeInfo[attributeNames.size()];

        final Iterator<String> iterator = attributeNames.iterator();

        // The array was sized from the set, so the iterator yields exactly attrs.length names.
        for (int i = 0; i < attrs.length; i++) {
            final String attributeName = iterator.next();
            // Each attribute is readable, not writable, and not an "is" getter.
            attrs[i] = new MBeanAttributeInfo(attributeName,
                    String.class.getName(),
                    "Property: " + attributeName, true, false, false);
        }

        // No constructors, operations or notifications are advertised.
        return new MBeanInfo(this.getClass().getName(), "System Properties", attrs, null, null, null);
    }

    @Required
    public void setPropertyProvider(final Properties propertyProvider) {
        properties = propertyProvider;
    }
}
