package com.calvitro.commons.configuration.provider;

import com.calvitro.commons.configuration.ResourceProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Resource provider strategy that loads all resources from the hybris config directory using the
 * PathMatchingResourcePatternResolver. Tries to resolve the rootPath from either a system property or an operating
 * system environment variable, system properties win over environment variables. The "file:" prefix is prepended to
 * the resolved path.
 *
 */
public class PathMatchingResourceProvider implements ResourceProvider {

	private static final Logger LOG = LoggerFactory.getLogger(PathMatchingResourceProvider.class);
	private static final String FILE_RESOURCE_PREFIX = "file:";
	private static final String HYBRIS_CONFIG_DIR_PROPERTY = "HYBRIS_CONFIG_DIR";

	/**
	 *
	 * @param name
	 *            the filename or path/filename relative to the hybris config directory
	 * @return URL which can be used for loading, null if no hybris config directory is set
	 * @throws java.net.MalformedURLException
	 *             Thrown when the resource does not exist or its URL cannot be resolved
	 */
	@Override
	public URL getResource(final String name) throws MalformedURLException {
		final String fileName = resolveFileName(name);
		// Null is returned when no config directory is set, so callers must handle a null URL as
		// well as exceptions.
		if (fileName == null) {
			return null;
		}

		try {
			final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			final Resource resource = resolver.getResource(FILE_RESOURCE_PREFIX + fileName);
			if (resource == null || !resource.exists()) {
				throw new MalformedURLException("Resource '" + fileName + "' not found.");
			}

			return resource.getURL();
		} catch (final IOException e) {
			throw buildMalformedURLException(name, e);
		}

	}

	/**
	 * @param fileName
	 *            the filename or path/filename.
	 */
	private String resolveFileName(final String fileName) {
		// A system property wins over an environment variable with the same name.
		final String hybrisConfigDir = null != System.getProperty(HYBRIS_CONFIG_DIR_PROPERTY) ? System.getProperty(HYBRIS_CONFIG_DIR_PROPERTY) : System
				.getenv(HYBRIS_CONFIG_DIR_PROPERTY);

		if (hybrisConfigDir == null) {
			LOG.debug("Warning: configuration dir pattern could not be resolved: No hybris config directory set");
			return null;
		}

		LOG.info("Using hybris config setup '{}'.", hybrisConfigDir);

		// With HYBRIS_CONFIG_DIR set to "/opt/cfg" and name "a.properties", this gives
		// "/opt/cfg/a.properties", later prefixed with "file:".
		return hybrisConfigDir + "/" + fileName;
	}

	private MalformedURLException buildMalformedURLException(final String name, final Exception exception) {
		return (MalformedURLException) new MalformedURLException("Failed to resolve URL for resource '" + name + "'.")
				.initCause(exception);
	}

}
