package com.calvitro.commons.configuration;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The class {@code EmptyResourceProvider} never finds any resources.
 */
final class EmptyResourceProvider implements ResourceProvider {
    /**
     * The single, always valid instance.
     */
    final static ResourceProvider INSTANCE = new EmptyResourceProvider();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private EmptyResourceProvider() {
    }

    @Override
    public URL getResource(final String name) throws MalformedURLException {
        // Returns null, never throws; the resolver treats null as "not found" and skips it.
        return null;
    }
}
