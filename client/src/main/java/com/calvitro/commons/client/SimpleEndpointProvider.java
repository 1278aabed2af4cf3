package com.calvitro.commons.client;

import java.net.URI;

/**
 * Calls to getEndpoint(String) and getConfiguredEndpoint of this simple implementation always return the same
 * configured endpoint URI; getEndpoint(URI) returns the given URI unchanged. The endpoint URI can be updated at runtime.
 */
public class SimpleEndpointProvider implements EndpointProvider {

	private URI endpointURI;

	/**
	 * {@inheritDoc}
	 *
	 * @return the endpoint URI for all calls without respect to parameters passed
	 */
	@Override
	public URI getConfiguredEndpoint(final String subscribedService, final String configuredSubserviceName) {
		return endpointURI;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return the endpoint URI for all calls without respect to parameter passed
	 */
	@Override
	public URI getEndpoint(final String endpointName) {
		return endpointURI;
	}

	@Override
	public URI getEndpoint(final URI uri) {
		return uri;
	}

	/**
	 * Declares Exception but throws none. Until it is set, the getters return null.
	 */
	public void setEndpointURI(final URI endpointURI) throws Exception {
		this.endpointURI = endpointURI;
	}
}
