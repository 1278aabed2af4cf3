package com.calvitro.commons.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Artifact information of the given web application
 * <ul>
 * <li>web.xml's 'display-name' entry</li>
 * <li>the first pom.properties file found below /META-INF/maven/, if any.</li>
 * </ul>
 */
public final class ArtifactResolver {

	private static final Logger LOG = LoggerFactory.getLogger(ArtifactResolver.class);

	private ArtifactResolver() {
		// no instance
	}

	/**
	 * Resolves web application identity based on web.xml 'display-name' entry, then tries to extend the information
	 * with pom properties.
	 * 
	 * @param servletContext
	 *            the context servlet context
	 * @return a list of artifacts
	 */
	public static List<Artifact> resolve(final ServletContext servletContext) {
		List<Artifact> result = new ArrayList<Artifact>();

		// parse artifact from the servlet context name
		result.add(Artifact.parse(servletContext.getServletContextName()));

		// extend resolve from pom properties
		Properties pomProps = getPomProps(servletContext);
		if ((pomProps != null) && !pomProps.isEmpty()) {
			String groupId = pomProps.getProperty("groupId");
			String artifactId = pomProps.getProperty("artifactId");
			String version = pomProps.getProperty("version");
			// Missing keys in pom.properties are passed to Artifact.create as null.
			result.add(Artifact.create(groupId, artifactId, version));
		}

		return result;
	}

	private static Properties getPomProps(final ServletContext servletContext) {
		// Depth-first search; the first match in the container's path ordering wins, so with
		// several poms the choice may vary.
		String pomPath = findPomProperties("/META-INF/maven/", servletContext);
		if (pomPath == null) {
			LOG.warn("/META-INF/maven/{groupId}/{version}/pom.properties not found. "
					+ "This should not happen on production");
			return null;
		}

		Properties prop = new Properties();
		// A null stream from the container makes load throw rather than be caught here.
		try (InputStream pomResourceStream = servletContext.getResourceAsStream(pomPath)) {
			prop.load(pomResourceStream);
		} catch (IOException e) {
			LOG.warn("/META-INF/maven/ not found or not accessible. This should not happen on production. "
					+ e.getMessage());
			return null;
		}

		return prop;
	}

	private static String findPomProperties(final String root, final ServletContext servletContext) {
		// Paths ending in pom.properties are returned without checking they exist; directories end
		// with '/' and recurse.
		if (root.toLowerCase(Locale.US).endsWith("pom.properties")) {
			return root;
		}

		// getResourcePaths returns null for a path that is not a directory, which ends this
		// branch.
		Set<String> paths = servletContext.getResourcePaths(root);
		if (paths != null) {
			for (String path : paths) {
				String pomPath = findPomProperties(path, servletContext);
				if (pomPath != null) {
					return pomPath;
				}
			}
		}

		return null;
	}
}
