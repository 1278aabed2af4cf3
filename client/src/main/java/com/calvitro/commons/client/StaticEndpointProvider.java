/*
 * Resolves named endpoints to URIs from an injected Properties object, reading keys built as
 * prefix + endpoint name + '.' + property. getEndpoint(String) joins the context and
 * rootResourcePath values into a path. It defaults protocol to http and host to localhost, and
 * derives the port from the protocol. A URI passed in is returned unchanged, and a configured
 * subservice is resolved by its subservice name alone. setPropertyPrefix normalizes the prefix
 * that every key lookup shares.
 */
package com.calvitro.commons.client;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;

/**
 * Static endpoint provider which retrieves connection configuration from spring properties.
 *
 */
public class StaticEndpointProvider implements EndpointProvider {
    private static final Logger LOG = LoggerFactory.getLogger(StaticEndpointProvider.class);

    private static final int HTTP_PORT = 80;

    private static final int HTTPS_PORT = 443;

    @Autowired
    @Qualifier("applicationProperties")
    private Properties applicationProperties;

    /**
     * Empty by default, so keys read as name.prop; setPropertyPrefix keeps any non-empty value
     * ending in a dot.
     */
    private String propertyPrefix = "";

    @Override
    public URI getEndpoint(final URI uri) {
        return uri;
    }

    @Override
    public URI getConfiguredEndpoint(final String subscribedService, final String configuredSubserviceName) {
        LOG.warn("Configured subservices not supported. Using '" + configuredSubserviceName + "' as endpoint name of '" + subscribedService + "'.");
        // The subscribed service appears only in the warning; resolution uses the subservice name
        // as an endpoint name.
        return getEndpoint(configuredSubserviceName);
    }

    @Override
    public URI getEndpoint(final String endpointName) {
        try {
            final StringBuilder path = new StringBuilder();

            final String context = getProperty(endpointName, "context");
            final String rootResourcePath = getProperty(endpointName, "rootResourcePath");

            // Each non-empty segment gets a leading slash, so context "app" and rootResourcePath
            // "api" give "/app/api". With both empty the path stays "".
            if (context != null && !context.isEmpty()) {
                path.append('/').append(getProperty(endpointName, "context"));
            }
            if (rootResourcePath != null && !rootResourcePath.isEmpty()) {
                path.append('/').append(rootResourcePath);
            }

            // Port default: "https" ends in 's' and gets 443, "http" gets 80. A port property,
            // when present and numeric, wins over both.
            final String protocol = getProperty(endpointName, "protocol", "http");
            final URI ret =  new URL(
                    protocol,
                    getProperty(endpointName, "host", "localhost"),
                    getPropertyAsInt(
                            endpointName,
                            "port",
                            protocol.charAt(protocol.length() - 1) == 's' ? HTTPS_PORT : HTTP_PORT),
                    path.toString()).toURI();
            LOG.debug("Endpoing root '{}' resolved to '{}'.", endpointName, ret);
            return ret;
        } catch (URISyntaxException | MalformedURLException e) {
            // URL rejects an unknown protocol with MalformedURLException, and toURI can fail on
            // illegal path characters. Both surface as the same unchecked exception.
            throw new InvalidEndpointURIException("Failed to assemble endpoint uri.", e);
        }
    }

    /**
     * A missing key yields defVal. A non-numeric value such as "80a" is logged and also yields
     * defVal rather than failing the lookup.
     */
    private int getPropertyAsInt(final String endpointName, final String prop, final int defVal) {
        final String name = getPropertyName(endpointName, prop);
        final String value = applicationProperties.getProperty(name);
        try {
            return value != null ? Integer.valueOf(value) : defVal;
        } catch (NumberFormatException e) {
            // log if an invalid value is encountered
            LOG.error("Invalid value '" + value + "' for property '" + name + "'. Falling back to default '" + defVal + "'.", e);
            return defVal;
        }
    }

    private String getProperty(final String endpointName, final String prop) {
        // Missing keys read as "", which the path checks in getEndpoint treat like an absent
        // value.
        return getProperty(endpointName, prop, "");
    }

    private String getProperty(final String endpointName, final String prop, final String defValue) {
        return applicationProperties.getProperty(getPropertyName(endpointName, prop), defValue);
    }

    private String getPropertyName(final String endpointName, final String prop) {
        // For example, prefix "svc.", endpoint "orders" and prop "host" give the key
        // "svc.orders.host".
        return getPropertyPrefix() + endpointName + '.' + prop;
    }
    
    protected String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(final String propPrefix) {
        String prefix = propPrefix;
        // A null prefix becomes empty, "svc" becomes "svc." and "svc." is kept as is, so keys
        // never get a doubled or missing dot.
        if(prefix == null) {
            prefix = "";
        }
        if(!prefix.isEmpty() && prefix.charAt(prefix.length() - 1) != '.') {
            prefix = prefix + '.';
        }
        this.propertyPrefix = prefix;
        
        LOG.debug("Property prefix set to '{}'.", propertyPrefix);
    }

    /**
     * @param properties the properties to set
     */
    @Required
    public void setProperties(final Properties properties) {
        // Replaces whatever Properties instance was autowired through the qualifier.
        this.applicationProperties = properties;
    }
}
