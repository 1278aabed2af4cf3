package com.calvitro.commons.configuration.provider;

import com.calvitro.commons.configuration.ResourceProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource provider strategy that loads all resources from classpath using the ServletContext.
 * <p>
 * Knows how to handle servlet specifications 2.5 and 3.0, even though support for 2.5 is limited.
 * <p>
 * ACCESS
 * 2.5 and 3.0: The ServletContext can be accessed from any class that implements the ServletContextAware interface or
 * any class which extends the GenericServlet - must be declared as Spring beans.
 *
 */
public class ServletContextResourceProvider implements ResourceProvider {

	private static final Logger LOG = LoggerFactory.getLogger(ServletContextResourceProvider.class);
	private static final int SERVLET_SPEC_3_VERSION = 3;
	private final ServletContext context;

	public ServletContextResourceProvider(final ServletContext context) {
		this.context = context;
	}

	/**
	 * Retrieve the resource according to the current servlet specification version. The servlet context's ClassLoader
	 * is tried first when using servlet specification 3, then the ServletContext itself, then the ClassLoader of this
	 * class.
	 *
	 * @param name
	 *            Resource to be loaded in classpath-notation.
	 * @return URL which can be used for loading
	 * @throws java.net.MalformedURLException
	 *             Thrown when the resource cannot be found
	 * @throws IllegalArgumentException
	 *             Thrown when the argument is null
	 */
	@Override
	public URL getResource(final String name) throws MalformedURLException {
		if (name == null) {
			throw new IllegalArgumentException("Resource to retrieve must not be null.");
		}

		// The lookup order is context classloader, then servlet context, then this class's
		// classloader; the first non-null URL wins.
		URL result = getResourceByContextClassLoader(name);

		if (result == null) {
			result = getResourceByContext(name);
		}

		if (result == null) {
			result = getResourceByClassLoader(name);
		}

		return assertNotNull(result, name);
	}

	// ACCESS
	// 2.5 => not supported
	// 3.0 => any class in the same classLoader as the application - declared as Spring beans.
	private URL getResourceByContextClassLoader(final String name) {

		try {
			// The context classloader is used only when the major version is exactly 3; any other
			// version skips to the next lookup.
			if (context.getMajorVersion() != SERVLET_SPEC_3_VERSION) {
				return null;
			}

			return context.getClassLoader().getResource(name);
		} catch (final AccessControlException e) {
			LOG.warn("Failed to access servlet context classloader: " + e.getMessage());
			return null;
		}
	}

	// ACCESS
	// 2.5 and 3.0: The ServletContext can be accessed from any class that implements the
	// ServletContextAware interface or any class which extends the GenericServlet - must be declared as Spring beans
	private URL getResourceByContext(final String name) throws MalformedURLException {

		try {
			return context.getResource(name);
		} catch (final AccessControlException | MalformedURLException e) {
			// A container rejects a path without a leading slash; the class loader is tried next.
			LOG.warn("Failed to access context: " + e.getMessage());
			return null;
		}
	}

	private URL getResourceByClassLoader(final String name) {

		try {
			final ClassLoader classLoader = getClass().getClassLoader();

			// A null classloader is only logged, so the next line then throws
			// NullPointerException, which this catch does not handle.
			if (classLoader == null) {
				LOG.warn("Failed to load Classloader. Classloader was null.");
			}

			return classLoader.getResource(name);
		} catch (final AccessControlException e) {
			LOG.warn("Failed to access classes classloader: " + e.getMessage());
			return null;
		}
	}

	private URL assertNotNull(final URL url, final String name) throws MalformedURLException {

		if (url == null) {
			// "Not found" after all three lookups is reported as MalformedURLException, matching
			// the other providers.
			throw new MalformedURLException("Resource '" + name + "' not found.");
		}

		return url;
	}
}
