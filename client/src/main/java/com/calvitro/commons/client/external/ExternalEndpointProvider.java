package com.calvitro.commons.client.external;

import com.calvitro.commons.client.EndpointProvider;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * Provides configured endpoints by resolving endpoint names to
 * the respective service locations a pre-configured root endpoint of a hybris gateway.
 *
 */
public class ExternalEndpointProvider implements EndpointProvider {
	
    private static final Logger LOG = LoggerFactory.getLogger(ExternalEndpointProvider.class);

    private static final String GATEWAY_URI_PROPERTY = "hybris.gateway.uri";

    private URI gatewayUri;

    @Override
    public URI getConfiguredEndpoint(final String subscribedService, final String configuredSubserviceName) {
        // Maps a subscribed service's subservice onto the gateway path "_/<service>/<subservice>",
        // resolved against the gateway root.
        return getEndpoint(String.format("_/%s/%s", subscribedService, configuredSubserviceName));
    }

    @Override
    public URI getEndpoint(final String endpointName) {
    	if(null == this.gatewayUri){
    		throw new IllegalStateException("Endpoint resolutiion not possible as gateway uri not configured using property " + GATEWAY_URI_PROPERTY);
    	}
        // Plain string concatenation: gatewayUri always ends in '/', so a name like "orders" gives
        // "<root>/orders"; a name starting with '/' would give a double slash.
        return URI.create(this.gatewayUri.toString() + endpointName);
    }

    @Override
    public URI getEndpoint(final URI uri) {
        // warn if the requested uri does not start with the gateway's root uri
        if (gatewayUri != null && !uri.toString().startsWith(gatewayUri.toString())) {
            LOG.warn("Uri '" + uri + "' does not start with gateway root uri '" + gatewayUri + "'.");
        }
        return uri;
    }

    /**
     * @return the gatewayUri
     */
    protected URI getGatewayUri() {
        return gatewayUri;
    }

    /**
     * Sets roorURI of the hybris gateway. If it is not set (null), then configured Endpoint cannot be resolved
     * @param gatewayUri the gatewayUri to set, can be null
     */
    @Value("${" + GATEWAY_URI_PROPERTY + "}")
    public void setGatewayUri(final String gatewayUri) {
    	// An unresolved placeholder arrives as the literal "${hybris.gateway.uri}" and is handled
    	// like no value, leaving resolution disabled instead of failing startup.
    	if(gatewayUri == null || gatewayUri.startsWith("${")){
    		this.gatewayUri = null;
    		LOG.warn("Gateway URI not configured, please configure property " + GATEWAY_URI_PROPERTY);
    		return;
    	}

       URI newURI = URI.create(gatewayUri);
        if (!newURI.toString().endsWith("/")) {
            newURI = URI.create(newURI.toString() + '/');
        }
        // A relative or opaque root such as "mailto:x" cannot serve as a base for appended paths,
        // so it is rejected.
        if (!newURI.isAbsolute() || newURI.isOpaque()) {
            throw new IllegalArgumentException("Gateway root URI '" + newURI + "' must be absolute and not opaque, but isn't.");
        }
        this.gatewayUri = newURI;
        LOG.info("Gateway root URI set to '" + this.gatewayUri + "'.");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[gatewayUri=" + gatewayUri + "]";
    }
}
