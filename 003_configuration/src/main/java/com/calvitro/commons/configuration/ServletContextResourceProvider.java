package com.calvitro.commons.configuration;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessControlException;

import javax.servlet.ServletContext;

import org.slf4j.LoggerFactory;

/**
 * Extracts resources from servlet context's class loader.
 */

class ServletContextResourceProvider implements ResourceProvider {
    private final ServletContext context;

    ServletContextResourceProvider(final ServletContext context) {
        this.context = context;
    }

    @Override
    public URL getResource(final String name) throws MalformedURLException {
        if (name == null) {
            throw new IllegalArgumentException("Resource to retrieve must not be null.");
        }

        try {
            // The servlet context class loader is tried first; if it returns null, that null is
            // returned without trying the other sources.
            return context.getClassLoader().getResource(name);
        }
        catch (final AccessControlException e) {
            LoggerFactory.getLogger(getClass()).warn("Failed to access servlet context classloader: " + e.getMessage());
        }

        final URL result = context.getResource(name);
        if (result == null) {
            try {
                return getClass().getClassLoader().getResource(name);
            }
            catch (final AccessControlException e) { //NOPMD exception handling
                return null;
            }
        }
        return result;
    }
}
