package com.calvitro.commons.client;

import java.net.URI;

/**
 * Resolves the root URI that a REST client calls.
 */
public interface EndpointProvider {

    /**
     * @param endpointName name of a configured endpoint
     * @return the endpoint's root URI
     */
    URI getEndpoint(String endpointName);

    /**
     * @param subscribedService the service whose subservice is called
     * @param configuredSubserviceName the subservice's name
     * @return the subservice's root URI
     */
    URI getConfiguredEndpoint(String subscribedService, String configuredSubserviceName);

    /**
     * @param uri a URI to call
     * @return the URI to call instead
     */
    URI getEndpoint(URI uri);
}
