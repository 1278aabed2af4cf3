package com.calvitro.commons.monitoring.jmx;

import com.calvitro.commons.configuration.AppVersionProvider;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jmx.export.annotation.AnnotationJmxAttributeSource;
import org.springframework.jmx.export.metadata.JmxAttributeSource;
import org.springframework.jmx.export.metadata.ManagedResource;
import org.springframework.jmx.export.naming.ObjectNamingStrategy;
import org.springframework.jmx.support.ObjectNameManager;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * An implementation of {@code ObjectNamingStrategy} so that we are able to replace the
 * JMX domain of the MBean object name at runtime.
 * The rules of this implementation are the following:
 * <ol>
 * <li>if {@link #useAppVersionProvider} is set and an app version provider is available,
 * the "app version id" of the current version is used as the JMX domain.</li>
 * <li>otherwise, if a default domain is set, it is used as the JMX domain.</li>
 * <li>if previous two conditions fail, the generated object name is used unchanged.</li>
 * </ol>
 */
public class DefaultMBeanNamingStrategy implements ObjectNamingStrategy {

    private static final String NAME_KEY = "name";
    private static final String TYPE_KEY = "type";
    private static final String DOMAIN_SEPARATOR = ":";
    private static final String PROPERTY_SEPARATOR = ",";
    private static final String KEY_SEPARATOR = "=";
    private static final String CHARACTER_REPLACEMENT = "_"; // if ':' in appid the jmx uri breaks, convert into '_' instead

    private static final Logger LOG = LoggerFactory.getLogger(DefaultMBeanNamingStrategy.class);

    @Autowired(required = false)
    private AppVersionProvider appVersionProvider;

    /**
     * If true, register MBean into app version based JMX domain.
     */
    private boolean useAppVersionProvider;

    /**
     * JMX domain used when no app version id is available.
     */
    private String defaultDomain;

    /**
     * Source of {@link ManagedResource} metadata.
     */
    private final JmxAttributeSource attributeSource = new AnnotationJmxAttributeSource();


    @Override
    public ObjectName getObjectName(final Object managedBean, final String beanKey) throws MalformedObjectNameException {
        if(LOG.isDebugEnabled()) {
            LOG.debug("--> Get object name for: " + managedBean +  " with key: " + beanKey);
        }

        String objectName = generateObjectName(managedBean, beanKey);

        // .. replace/append domain
        objectName = processObjectDomain(objectName);

        if(LOG.isDebugEnabled()) {
            LOG.debug("    Object name: " + objectName);
        }

        return ObjectName.getInstance(objectName);
    }

    /**
     * Generate object name, ignoring preferred JMX domain.
     *
     * @param managedBean
     *      MBean instance
     * @param beanKey
     *      key
     *
     * @return object name
     *
     * @throws MalformedObjectNameException
     *      if format of default object name is corrupt.
     */
    protected String generateObjectName(final Object managedBean, final String beanKey) throws MalformedObjectNameException {
        // Resolving through AOP proxies means the @ManagedResource annotation is read from the
        // real bean class, not from the proxy class.
        final Class<?> managedClass = AopUtils.getTargetClass(managedBean);
        final ManagedResource managedResource = attributeSource.getManagedResource(managedClass);

        // An explicit objectName in @ManagedResource takes precedence over the bean key, and it is
        // returned without normalisation.
        if (managedResource != null && StringUtils.hasText(managedResource.getObjectName())) {
            return managedResource.getObjectName();
        } else {
            // Check that an object name has been provided.
            if (!StringUtils.hasText(beanKey)) {
                throw new IllegalStateException("MBean name is not provided");
            }

            String objectName;

            // .. try key as full object name.
            try {
                // A key that already parses as an ObjectName is normalised to "domain:key
                // properties", so processObjectDomain can swap the domain on the first ':'.
                objectName = convertToString(ObjectNameManager.getInstance(beanKey));
            } catch (MalformedObjectNameException ex) {
                // It wasn't a valid ObjectName - use the key as bean name.
                final StringBuilder builder = new StringBuilder();

                // For a bean key that is not an ObjectName, a name is built from the class: for
                // example bean key "cache" on com.acme.Foo gives "com.acme:type=Foo,name=cache".
                builder.append(ClassUtils.getPackageName(managedClass))
                        .append(DOMAIN_SEPARATOR);

                builder.append(TYPE_KEY).append(KEY_SEPARATOR).append(ClassUtils.getShortName(managedClass));
                builder.append(PROPERTY_SEPARATOR).append(NAME_KEY).append(KEY_SEPARATOR).append(beanKey);

                // Parsing the built string again rejects a bean key that holds characters illegal
                // in an ObjectName value; the MalformedObjectNameException propagates to the
                // caller.
                objectName = convertToString(ObjectNameManager.getInstance(builder.toString()));
            }

            return objectName;
        }
    }

    /**
     * Replace or append object domain.
     *
     * @param objectName
     *      the name of MBean
     *
     * @return object name
     */
    private String processObjectDomain(final String objectName) {
        // A null or blank domain leaves the generated name unchanged.
        final String newDomain = getDomain();

        if(StringUtils.hasText(newDomain)) {
            // The first ':' marks the end of the domain, because ObjectName domains may not
            // contain ':'. So "a:type=X" with new domain "d" becomes "d:type=X".
            final int idx = objectName.indexOf(DOMAIN_SEPARATOR);

            if (idx != -1) {
                return newDomain + objectName.substring(idx);
            } else {
                // This branch only runs for a name with no ':' at all. The text is then treated
                // entirely as the key properties.
                return newDomain + DOMAIN_SEPARATOR + objectName;
            }
        } else {
            return objectName;
        }
    }

    /**
     * Get JMX domain to register MBean into. Otherwise return default JMX domain.
     *
     * @return JMX domain
     */
    public String getDomain() {
        // Both the flag and an injected provider are required. The provider is optional for
        // autowiring, so it may be absent.
        String appVersionId =  (useAppVersionProvider && appVersionProvider != null) ? appVersionProvider.getCurrentVersion().getAppVersionId() : null;

        if(appVersionId != null) {
            // .. transform appVersionId to JMX safe string
            if(appVersionId.contains(DOMAIN_SEPARATOR)) {
                // replaceAll takes a regex, but ':' has no special meaning there, so every colon
                // is replaced. For example "app:1.0" becomes "app_1.0".
                appVersionId = appVersionId.replaceAll(DOMAIN_SEPARATOR, CHARACTER_REPLACEMENT);
            }
            return appVersionId;
        } else {
            // This can be null when no default domain is configured. processObjectDomain then
            // keeps the generated domain.
            return defaultDomain;
        }
    }

    /**
     * Convert {@link ObjectName} into {@code String}.
     *
     * @param objectName
     *      object name
     *
     * @return String
     */
    private String convertToString(final ObjectName objectName) {
        // The key property list string keeps the keys in their original order, so the property
        // order from the bean key survives.
        return objectName.getDomain() + DOMAIN_SEPARATOR + objectName.getKeyPropertyListString();
    }

    public void setAppVersionProvider(final AppVersionProvider appVersionProvider) {
        this.appVersionProvider = appVersionProvider;
    }

    public void setUseAppVersionProvider(final boolean useAppVersionProvider) {
        this.useAppVersionProvider = useAppVersionProvider;
    }

    public void setDefaultDomain(final String defaultDomain) {
        this.defaultDomain = defaultDomain;
    }
}
