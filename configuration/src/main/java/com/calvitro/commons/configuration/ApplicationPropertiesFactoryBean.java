package com.calvitro.commons.configuration;

import com.calvitro.commons.configuration.provider.ApplicationContextResourceProvider;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;

/**
 * Reads properties files for the given locations and extends them with artifact dependent properties files. It
 * consolidates the files in the following order
 * 
 * <ol>
 * <li>no location given: classpath*:/default.properties</li>
 * <li>no location given: classpath*:/local.properties</li>
 * <li>no location given: classpath*:/module.properties</li>
 * <li>no location given: classpath*:/module-extension.properties</li>
 * <li>no location given: classpath*:/platform-module.properties</li>
 * <li>no location given: classpath*:/local-test.properties</li>
 * <li>no location given: classpath*:/${HYBRIS_ENV}-profile.properties</li>
 * <li>for each artifact of {@link #getArtifacts()}: <i><c>groupId_artifactId</c>.properties</i> and
 * <i><c>groupId_artifactId_version</c>.properties</i></li>
 * </ol>
 * 
 * @deprecated use a subclass of {@link PropertiesConfigurationFactoryBean} instead
 */
@Deprecated
public class ApplicationPropertiesFactoryBean extends PropertiesFactoryBean implements ApplicationContextAware {

	private static final Logger LOG = LoggerFactory
			.getLogger(ApplicationPropertiesFactoryBean.class);

	private static final String CONFIGURATION_FILE_SUFFIX = ".properties";

	private static final String HYBRIS_ENV_PROPERTY = "HYBRIS_ENV";

	private ApplicationContext appContext;
	private ConfigurationResolver resolver;
	// the given locations, extended in createProperties
	private Resource[] givenLocations;

	// set once the artifact dependent locations have been added
	private boolean externalConfigurationAdded;

	/**
	 * {@inheritDoc} It extends the location(s) provided by the user with additional locations from external hybris
	 * application dependencies.
	 * 
	 * @see org.springframework.beans.factory.config.PropertiesFactoryBean#setLocations(org.springframework.core.io.Resource[])
	 */
	@Override
	public final void setLocations(final Resource[] locations) {
		// Kept until createProperties, where the contexts are set; there the artifact files are
		// appended after the given ones, so artifact values load last.
		givenLocations = locations;
	}

	/**
	 * Convenience method. Will extend the given location with the artifact dependent locations.
	 * 
	 * @param location
	 *            a location to be resolved
	 * @see #setLocations(Resource[])
	 * @see PropertiesFactoryBean#setLocation(Resource)
	 */
	public final void setLocation(final Resource location) {
		// Routes through setLocations so a single location is extended the same way.
		setLocations(new Resource[] { location });
	}

	/**
	 * {@inheritDoc} In addition to the parent implementation it resolves location strings from external application
	 * artifact dependencies and as well from the current environment setup
	 * 
	 * @see org.springframework.beans.factory.config.PropertiesFactoryBean#createProperties()
	 */
	@Override
	protected Properties createProperties() throws IOException {
		// The resolver is built here because the application context must already be set.
		resolver = new ConfigurationResolver(new ApplicationContextResourceProvider(appContext));
		// the artifact dependent locations are added once
		if (!externalConfigurationAdded) {
			// Without given locations the defaults are used.
			super.setLocations(extendConfigurationLocations(givenLocations));
		}
		return super.createProperties();
	}

	private Resource[] extendConfigurationLocations(final Resource[] locations) {
		// Null or empty input falls back to the default classpath locations.
		List<Resource> locationsExtended = locations != null && locations.length > 0 ? new ArrayList<Resource>(
				Arrays.asList(locations)) : getDefaultLocations();

		try {
			List<Artifact> artifacts = getArtifacts();

			for (Artifact artifact : artifacts) {
				addAll(locationsExtended, resolver.resolve(artifact, CONFIGURATION_FILE_SUFFIX));
			}
		} catch (ArtifactParseException e) {
			// A bad artifact name is only logged; the locations gathered so far are still used.
			LOG.warn("Failed to extract artifact from servlet context name: " + e.getMessage());
		}

		// Marks that the locations are extended so a later createProperties does not extend them again.
		externalConfigurationAdded = true;
		return locationsExtended.toArray(new Resource[locationsExtended.size()]);
	}

	/**
	 * @return empty list by default.
	 */
	protected List<Artifact> getArtifacts() {
		return Collections.emptyList();
	}

	private void addAll(final List<Resource> locationsExtended, final List<URL> resolve) {
		for (URL resolvedURL : resolve) {
			locationsExtended.add(new UrlResource(resolvedURL));
		}

	}

	private List<Resource> getDefaultLocations() {
		List<Resource> resources = new LinkedList<Resource>();

		for (String path : new String[] { "classpath*:/default.properties", "classpath*:/local.properties",
				"classpath*:/module.properties", "classpath*:/module-extension.properties",
				"classpath*:/platform-module.properties", "classpath*:/local-test.properties" }) {
			enrich(resources, path);
		}

		// A system property named HYBRIS_ENV takes precedence over the environment variable of the
		// same name.
		String hybrisEnvironment = null != System.getProperty(HYBRIS_ENV_PROPERTY) ? System
				.getProperty(HYBRIS_ENV_PROPERTY) : System.getenv(HYBRIS_ENV_PROPERTY);

		if (hybrisEnvironment == null) {
			LOG.debug("No hybris environment set.");
		} else {
			LOG.info("Using environment setup '{}'.", hybrisEnvironment);
			// Example: HYBRIS_ENV=dev adds classpath*:/dev-profile.properties after the other
			// defaults.
			enrich(resources, "classpath*:/" + hybrisEnvironment + "-profile.properties");
		}

		return resources;
	}

	private void enrich(final List<Resource> resources, final String path) {
		try {
			// classpath*: can match several files; all are added, and a lookup failure skips only
			// this path.
			resources.addAll(Arrays.asList(appContext.getResources(path)));
		} catch (IOException e) {
			LOG.warn("Failed to collect default locations '" + path + "'.", e);
		}
	}

	@Override
	public final void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
}
