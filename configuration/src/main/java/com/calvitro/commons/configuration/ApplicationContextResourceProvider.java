package com.calvitro.commons.configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;

/**
 * The class {@code ApplicationContextResourceProvider} retrieves resources from an application context by searching in the classpath.
 */
class ApplicationContextResourceProvider implements ResourceProvider {
    /**
     * Expected classpath prefix to resolve resource in the classpath.
     */
    public static final String CLASSPATH_PREFIX = "classpath:";

    private final ApplicationContext context;

    /**
     * Creates an instance. The application context is taken to extract resources from.
     *
     * @param context The context to extract resources from.
     */
    ApplicationContextResourceProvider(final ApplicationContext context) {
        this.context = context;
    }

    @Override
    public URL getResource(final String name) throws MalformedURLException {
        if (name == null) {
            throw new IllegalArgumentException("Resource path must not be null.");
        }

        try {
            // The prefix forces a classpath lookup even when the context would otherwise resolve a
            // bare name against a file system or servlet context.
            final Resource resource = this.context.getResource(CLASSPATH_PREFIX + name);
            // Spring returns a handle for paths that do not exist, so existence must be checked
            // explicitly before asking for a URL.
            if (resource == null || !(resource.exists())) {
                throw new FileNotFoundException("Resource '" + name + "' not found.");
            }
            return resource.getURL();
        }
        catch (final FileNotFoundException e) { // NOPMD
            // missing resource
            throw buildMalformedURLException(name, e);
        }
        catch (final IOException e) { // NOPMD
            // resource might not be URL resolvable
            throw buildMalformedURLException(name, e);
        }
    }

    /**
     * Both a missing resource and a non-URL resource become a MalformedURLException carrying the
     * cause, so callers handle one checked type.
     */
    private MalformedURLException buildMalformedURLException(final String name, final Exception exception) {
        return (MalformedURLException) new MalformedURLException("Failed to resolve URL for resource '" + name + "'.").initCause(exception);
    }
}
