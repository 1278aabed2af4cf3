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
            // The servlet context class loader is tried first; if it returns null, the other sources
            // are tried.
            final URL result = context.getClassLoader().getResource(name);
            if (result != null) {
                return result;
            }
        }
        catch (final AccessControlException e) {
            LoggerFactory.getLogger(getClass()).warn("Failed to access servlet context classloader: " + e.getMessage());
        }

        URL result;
        try {
            result = context.getResource(name);
        }
        catch (final MalformedURLException e) { // a container rejects a path without a leading slash
            result = null;
        }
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
