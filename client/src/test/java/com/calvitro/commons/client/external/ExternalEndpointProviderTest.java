package com.calvitro.commons.client.external;

import java.net.URI;
import java.net.URISyntaxException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests for {@link ExternalEndpointProvider}
 */
public class ExternalEndpointProviderTest {
    private ExternalEndpointProvider provider;

    @Before
    public void setUp() {
        provider = new ExternalEndpointProvider();
    }

    /**
     * Test valid gateway URI values
     * 
     * @throws URISyntaxException
     */
    @Test
    public void testSetGatewayRootUri() throws URISyntaxException {
        // Each URI already ends with a slash and must round-trip unchanged through setGatewayUri
        // and getGatewayUri.
        String[] uris = new String[] {
                "http://gateway.shop.example/",
                "http://gateway.shop.example/gateway-webapp/rest/",
                "https://10.10.0.55/gateway-webapp/rest/",
                "http://gateway.shop.example:2010/gateway-webapp/rest/",
        };
        for (String uri : uris) {
            provider.setGatewayUri(uri);
            Assert.assertEquals("Uri '" + uri + "' accepted.", uri, provider.getGatewayUri().toString());
        }
    }

    /**
     * Test that a missing slash at the end is supplemented
     * 
     * @throws URISyntaxException
     */
    @Test
    public void testSetGatewayRootUriSlashAtEnd() throws URISyntaxException {
        String[] uris = new String[] {
                "http://gateway.shop.example",
                "http://gateway.shop.example/gateway-webapp/rest",
                "https://10.10.0.55/gateway-webapp/rest",
                "http://gateway.shop.example:2010/gateway-webapp/rest"
        };
        for (String uri : uris) {
            provider.setGatewayUri(uri);
            Assert.assertEquals("Uri '" + uri + "' accepted.", uri + '/', provider.getGatewayUri().toString());
        }
    }

    /**
     * Ensure that relative uris are causing an {@link IllegalArgumentException} as expected.
     * 
     * @throws URISyntaxException
     */
    @Test(expected = IllegalArgumentException.class)
    public void testSetGatewayRootInvalidRelative() throws URISyntaxException {
        // A relative reference has no scheme or host to serve as a gateway root, so it is
        // rejected.
        provider.setGatewayUri("../relative/path");
    }

    /**
     * Ensure that a {@code null} value can be passed and resets the gateway URI.
     * 
     * @throws URISyntaxException
     */
    @Test
    public void testSetGatewayRootNull() throws URISyntaxException {
        // Null is allowed and clears the gateway URI rather than throwing.
        provider.setGatewayUri(null);
        Assert.assertNull(provider.getGatewayUri());
    }

    /**
     * Ensure that opaque uris are not accepted.
     * 
     * @throws URISyntaxException
     */
    @Test(expected = IllegalArgumentException.class)
    public void testSetGatewayRootInvalidOpaque() throws URISyntaxException {
        // A mailto URI is absolute but opaque, with no path to resolve endpoints against, so it is
        // rejected too.
        provider.setGatewayUri("mailto:jane.doe@mail.example");
    }

    /**
     * Test {@link ExternalEndpointProvider#getEndpoint(String)} throws an exception if no gateway URI is set.
     * 
     * @throws URISyntaxException
     */
    @Test(expected = IllegalStateException.class)
    public void testResolveEndpointRootWithNullGatewayUri() throws URISyntaxException {
        // Without a gateway URI a relative endpoint name cannot be resolved, so getEndpoint
        // reports an illegal state.
        provider.setGatewayUri(null);
        provider.getEndpoint("avalara");
    }

    /**
     * Ensure that absolute uris are used as endpoints regardless how the endpoint is configured.
     * 
     * @throws URISyntaxException
     */
    @Test
    public void testResolveEndpoint() throws URISyntaxException {
        // No trailing slash on purpose; the provider appends it, so relative names resolve below
        // "rest/" rather than replacing its last segment.
        provider.setGatewayUri("http://gateway.shop.example/gateway-webapp/rest");

        // Absolute URIs come back unchanged, including query strings, whatever the gateway
        // setting.
        URI uri = new URI("http://gateway.shop.example/gateway-webapp/rest/");
        Assert.assertEquals("Resolve absolute '" + uri + "'.", uri, provider.getEndpoint(uri));

        uri = new URI("http://gateway.shop.example/gateway-webapp/rest/pupu/address/1234?type=hello");
        Assert.assertEquals("Resolve absolute '" + uri + "'.", uri, provider.getEndpoint(uri));
    }

    /**
     * Test relative endpoints.
     * 
     * @throws URISyntaxException
     */
    @Test
    public void testResolveEndpointRoot() throws URISyntaxException {
        provider.setGatewayUri("http://gateway.shop.example/gateway-webapp/rest");

        // A bare name is resolved against the gateway root: ".../rest/" plus "avalara" gives
        // ".../rest/avalara".
        URI uri = new URI("http://gateway.shop.example/gateway-webapp/rest/avalara");
        Assert.assertEquals("Resolve avalara", uri, provider.getEndpoint("avalara"));

        uri = new URI("http://gateway.shop.example/gateway-webapp/rest/inmemory_productstaorage");
        Assert.assertEquals("Resolve inmemory_productstaorage", uri, provider.getEndpoint("inmemory_productstaorage"));
    }
}
