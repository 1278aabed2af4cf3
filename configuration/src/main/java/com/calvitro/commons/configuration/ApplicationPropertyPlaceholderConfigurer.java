package com.calvitro.commons.configuration;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletContext;

import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.web.context.ServletContextAware;

/**
 * Extends Springs property place holder. In addition to the default functionality,
 * the artifact specific configuration is added to the configuration.
 *
 * All configuration resources share at least the same "postfix" (extension) that is given to
 * the {@link ExternalConfigurationResolver resolver}.
 */
public class ApplicationPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer implements ServletContextAware, ApplicationContextAware,
        InitializingBean, PropertyProvider {

    /**
     * The file type that is scanned.
     */
    public static final String CONFIGURATION_FILE_POSTFIX = ".properties";

    /**
     * Set an local environment property.
     */
    public static final String HYBRIS_ENV_PROPERTY = "HYBRIS_ENV";

    private ServletContext servletContext;

    private transient ApplicationContext appContext;

    /**
     * Property set if external configuration is added. If this property is not set after all default properties are
     * processed then external properties are taken into account.
     */
    private boolean extConfigAdded;

    /**
     * The locations given, extended in {@link #afterPropertiesSet()}.
     */
    private Resource[] givenLocations;

    /**
     * Storage for easy access to all configuration properties.
     */
    private final Map<String, String> globalProperties = new TreeMap<>();

    /**
     * Sets a single resource as configuration source. Internally this causes a
     * call to {@link #setLocations(Resource[])} and thus has the same behavior
     * evaluation.
     *
     * @param location The configuration resource, must not be {@code null}.
     * @see #setLocations(Resource[])
     */
    public final void setLocation(final Resource location) {
        this.setLocations(new Resource[] { location });
    }

    /**
     * Adds default locations if not set. Additionally the locations found in the
     * service location are added:
     * <ul>
     * <li>{@code <groupId>_<artifactId>.properties}</li>
     * <li>{@code <groupId>_<artifactId>_<version>.properties}</li>
     * </ul>
     * Unversioned files are added first. Conceptually the versioned configuration file take
     * precedence over the unversioned ones. The locations are extended in {@link #afterPropertiesSet()}, once the
     * servlet and application contexts are set.
     *
     * @param locations The configuration locations, if {@code null} or empty, then use {@code default.properties} and
     *                  {@code local.properties} and {@code local-test.properties} (plus the environment depending
     *                  profile, if set).
     */
    @Override
    public final void setLocations(final Resource[] locations) {
        this.givenLocations = locations;
    }

    @Override
    public final void afterPropertiesSet() {
        // Runs before other placeholder configurers so these properties resolve placeholders
        // first.
        this.setOrder(Integer.MIN_VALUE);

        // add locations only if not already set
        if (!isExternalConfigurationAdded()) {
            super.setLocations(extendConfigurationLocations(this.givenLocations));
        }
    }

    /**
     * Extends the configuration locations of the internal resolver. This class adds the artifact specific locations plus
     * the {@code default.properties} and {@code local.properties}. Duplicates
     * are not removed. If {@code local.properties} exists multiple times, the
     * last occurrence takes precedence.
     *
     * @param locations The locations to extend. Order is respected; if {@code null} or empty, the defaults are used.
     * @return The extended location.
     */
    private Resource[] extendConfigurationLocations(final Resource[] locations) {

        // A copy is taken because Arrays.asList is fixed size and the artifact files are appended
        // below.
        final List<Resource> locationsExtended = locations != null && locations.length > 0 ? new ArrayList<>(Arrays.asList(locations)) : getDefaultLocations();

        // Resolve artifact specific configurations, unversioned and versioned (if existing):
        try {
            final ExternalConfigurationResolver resolver = new ExternalConfigurationResolver(getArtifact(), new ApplicationContextResourceProvider(
                    getApplicationContext()), CONFIGURATION_FILE_POSTFIX);
            // Artifact files are appended after the given or default locations, so their keys
            // override earlier ones, and the versioned file overrides the unversioned one.
            addAll(locationsExtended, resolver.resolve());
        }
        catch (final ArtifactParseException e) {
            LoggerFactory.getLogger(getClass()).warn(
                    "Failed to extract artifact from servlet context name: " + e.getMessage());
        }

        // Set even when artifact resolution failed, so afterPropertiesSet never overwrites the
        // locations that were already built.
        setExternalConfigurationAdded();
        return locationsExtended.toArray(new Resource[locationsExtended.size()]);
    }

    /**
     * Throws ArtifactParseException rather than returning null so the caller's single catch covers
     * a missing servlet context too.
     */
    private Artifact getArtifact() {
        if (getServletContext() == null) { // NOPMD confusing return
            throw new ArtifactParseException("No ServletContext provided.");
        }

        return Artifact.parse(getServletContext().getServletContextName());
    }

    /**
     * Adds all URLs to a list of resources.
     *
     * @param locationsExtended The target collection.
     * @param resolve           The source resources, must not be {@code null}.
     */
    private void addAll(final List<Resource> locationsExtended, final List<URL> resolve) {
        for (final URL resolvedURL : resolve) {
            locationsExtended.add(new UrlResource(resolvedURL));
        }
    }

    /**
     * Returns the default locations, if no resources are provided. This is the
     * list of resources to enrich:
     * <ul>
     * <li>{@code classpath*:/default.properties}
     * <li>{@code classpath*:/local.properties}
     * <li>{@code classpath*:/local-test.properties}
     * </ul>
     * If an environment property {@link #HYBRIS_ENV_PROPERTY} is set, the corresponding profile is added, too. This is
     * used to allow environment specific configurations to be included.
     *
     * @return The list of resources, never {@code null}.
     */
    private List<Resource> getDefaultLocations() {
        final List<Resource> resources = new LinkedList<>();
        // Order matters: later files override earlier ones, so local settings win over defaults
        // and local-test over local.
        for (final String path : new String[] { "classpath*:/default" + CONFIGURATION_FILE_POSTFIX,
                "classpath*:/local" + CONFIGURATION_FILE_POSTFIX,
                "classpath*:/local-test" + CONFIGURATION_FILE_POSTFIX }) {
            // The classpath*: prefix collects every match on the classpath; a missing file yields
            // no entries rather than an error.
            enrich(resources, path);
        }

        final String hybrisEnvironment = System.getProperty(HYBRIS_ENV_PROPERTY);
        if (hybrisEnvironment == null) {
            LoggerFactory.getLogger(getClass()).debug("No hybris environment set.");
        }
        else {
            LoggerFactory.getLogger(getClass()).info("Using environment setup '" + hybrisEnvironment + "'.");
            // For example, HYBRIS_ENV=dev adds classpath*:/dev-profile.properties last, so the
            // profile overrides all three defaults.
            enrich(resources, "classpath*:/" + hybrisEnvironment + "-profile" + CONFIGURATION_FILE_POSTFIX);
        }

        return resources;
    }

    private void enrich(final List<Resource> resources, final String path) {
        try {
            resources.addAll(Arrays.asList(getApplicationContext().getResources(path)));
        }
        catch (final IOException e) { // NOPMD warn about missing default resources
            LoggerFactory.getLogger(getClass()).warn("Failed to collect default locations '" + path + "'.", e);
        }
    }

    @Override
    public final void setServletContext(final ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    protected final ServletContext getServletContext() {
        return this.servletContext;
    }

    @Override
    public final void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;
    }

    protected final ApplicationContext getApplicationContext() {
        return this.appContext;
    }

    /**
     * Indicates that the properties have been loaded.
     */
    private boolean isExternalConfigurationAdded() {
        return this.extConfigAdded;
    }

    /**
     * Confirm that configuration fileProperties are added, otherwise fall back to defaults in {@link #afterPropertiesSet()}
     */
    private void setExternalConfigurationAdded() {
        this.extConfigAdded = true;
    }

    @Override
    protected void processProperties(final ConfigurableListableBeanFactory beanFactoryToProcess, final Properties props)
            throws BeansException {
        // enrich properties, only take string values
        if (!this.globalProperties.isEmpty()) {
            LoggerFactory.getLogger(getClass()).warn("Stored properties are not empty.");
            this.globalProperties.clear();
        }

        for (final Map.Entry<Object, Object> entry : props.entrySet()) {
            // Properties may hold non-string entries put in through the Map API; those are skipped
            // and logged, not stored.
            if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
                this.globalProperties.put((String) entry.getKey(), (String) entry.getValue());
            }
            else {
                LoggerFactory.getLogger(getClass()).warn("Skipping property entry for '" + entry.getKey() + "'. Not a string pair.");
            }
        }

        // The store is filled before placeholders are replaced, so getProperty works while beans
        // are being configured.
        super.processProperties(beanFactoryToProcess, props);
    }

    @Override
    public String getProperty(final String key) {
        // Returns null for unknown keys and before processProperties has run.
        return this.globalProperties.get(key);
    }

    @Override
    public String getProperty(final String key, final String defaultValue) {
        final String ret = this.globalProperties.get(key);
        return ret == null ? defaultValue : ret;
    }

    @Override
    public Set<String> getPropertyNames() {
        // A read-only view backed by the live map, so it reflects a later refresh.
        return Collections.unmodifiableSet(this.globalProperties.keySet());
    }
}
