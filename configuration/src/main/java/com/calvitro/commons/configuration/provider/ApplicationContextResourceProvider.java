package com.calvitro.commons.configuration.provider;

import com.calvitro.commons.configuration.ResourceProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;

/**
 * Resource provider strategy that loads all resources from classpath using the ApplicationContext.
 *
 */
public class ApplicationContextResourceProvider implements ResourceProvider {

	private static final String CLASSPATH_PREFIX = "classpath:";
	private final ApplicationContext context;

	public ApplicationContextResourceProvider(final ApplicationContext context) {
		this.context = context;
	}

	/**
	 * Loads the resource from classpath via {@link ApplicationContext}. The {@code classpath:} prefix is prepended to
	 * the given name.
	 *
	 * @param name
	 *            Resource to be loaded, relative to the classpath.
	 * @return URL which can be used for loading
	 * @throws java.net.MalformedURLException
	 *             Thrown when the resource does not exist or its URL cannot be resolved
	 * @throws IllegalArgumentException
	 *             Thrown when the argument is null
	 */
	@Override
	public URL getResource(final String name) throws MalformedURLException {
		if (name == null) {
			throw new IllegalArgumentException("Resource path must not be null.");
		}

		try {
			// The name is resolved on the classpath only, because "classpath:" is always
			// prepended.
			final Resource resource = context.getResource(CLASSPATH_PREFIX + name);
			// A missing resource is reported as MalformedURLException, the same way as a URL that
			// cannot be resolved.
			if (resource == null || !resource.exists()) {
				throw new MalformedURLException("Resource '" + name + "' not found.");
			}

			return resource.getURL();
		} catch (final IOException e) {
			// The IOException is kept as the cause; the message carries the requested name.
			throw buildMalformedURLException(name, e);
		}
	}

	private MalformedURLException buildMalformedURLException(final String name, final Exception exception) {
		return (MalformedURLException) new MalformedURLException("Failed to resolve URL for resource '" + name + "'.")
				.initCause(exception);
	}

}
