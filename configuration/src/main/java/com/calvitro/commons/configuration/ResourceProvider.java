package com.calvitro.commons.configuration;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Interface for Service which provides resources to resolver.
 */
public interface ResourceProvider {

    /**
     * Return the {@link URL} for the passed in resource.
     *
     * @param path  The name of the resource, for which a {@link URL} is desired.
     * @return      the {@link URL} for the passed-in resource.
     * @throws MalformedURLException
     */
    public URL getResource(String path) throws MalformedURLException;
}
