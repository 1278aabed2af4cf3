package com.calvitro.commons.configuration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves a named resources given for specific resources and different versions.
 */
@ThreadSafe
public class ConfigurationResolver {

	private static final Logger LOG = LoggerFactory.getLogger(ConfigurationResolver.class);
	private final ResourceProvider resourceProvider;

	/**
	 * Creates the resolver instance for a specific resource provider.
	 * 
	 * @param resourceProvider
	 *            the resource provider to be used
	 */
	public ConfigurationResolver(final ResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
		// The field is assigned before the check, but the constructor throws so no instance
		// escapes.
		if (this.resourceProvider == null) {
			throw new IllegalArgumentException("Resource provider must not be null.");
		}
	}

	/**
	 * Searches for configuration file artifact name matches. It tries to find "groupId_artifactId&lt;fileSuffix&gt;"
	 * first, then "groupId_artifactId_version&lt;fileSuffix&gt;".
	 * 
	 * @param artifact
	 *            the artifact to map
	 * @param fileSuffix
	 *            the actual file type to be found
	 * @return list of found matched URLs
	 */
	public List<URL> resolve(final Artifact artifact, final String fileSuffix) {
		if (artifact == null) {
			throw new IllegalArgumentException("Artifact must not be null.");
		}
		if (fileSuffix == null) {
			throw new IllegalArgumentException("Suffix must not be null.");
		}

		// Holds at most two URLs, unversioned first, then versioned.
		List<URL> ret = new LinkedList<URL>();

		// first try the name without version, then the one with version
		for (boolean withVersion : new boolean[] { false, true }) {
			try {
				URL url = resourceProvider.getResource(buildConfigurationFileName(artifact, fileSuffix, withVersion));
				if (url != null) {
					ret.add(url);
				}
			} catch (MalformedURLException e) {
				// Only a malformed URL lands here; a missing resource is a null url and is skipped
				// silently.
				LOG.info("Expected resource does not exist: " + e.getMessage());
			}
		}

		return ret;
	}

	/**
	 * Creates a file name only based on the given artifact information no matter whether the file currently exists.
	 */
	private String buildConfigurationFileName(final Artifact artifact, final String fileSuffix,
			final boolean withVersion) {
		// Example: group "g", artifact "a", version "1.0", suffix ".properties" gives
		// "g_a_1.0.properties" or "g_a.properties".
		StringBuilder configFileName = new StringBuilder();
		configFileName.append(artifact.getGroupId());
		configFileName.append('_');
		configFileName.append(artifact.getArtifactId());
		if (withVersion) {
			configFileName.append('_');
			configFileName.append(artifact.getVersion());
		}
		configFileName.append(fileSuffix);

		return configFileName.toString();
	}
}
