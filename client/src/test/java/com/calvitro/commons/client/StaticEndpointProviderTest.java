/*
 * Checks StaticEndpointProvider, which builds endpoint URIs from Properties entries keyed by
 * endpoint name plus a suffix (protocol, port, host, context, rootResourcePath). The tests cover
 * prefix normalization, the defaults used when nothing is configured, and lookup by name or
 * through getConfiguredEndpoint. They also cover a URI given directly, which comes back equal.
 */
package com.calvitro.commons.client;

import java.net.URI;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class StaticEndpointProviderTest
{
	private StaticEndpointProvider provider;
	private Properties properties;

	@Before
	public void setUp()
	{
		this.properties = new Properties();
		this.provider = new StaticEndpointProvider();
		this.provider.setProperties(this.properties);
	}

	@Test
	public void testSetPrefix()
	{
		// The prefix always ends in a dot unless it is empty: null and "" both read back as "",
		// and "bla" reads back as "bla.".
		Assert.assertEquals("Default prefix", "", this.provider.getPropertyPrefix());

		this.provider.setPropertyPrefix("bla.");
		Assert.assertEquals("normal prefix", "bla.", this.provider.getPropertyPrefix());

		this.provider.setPropertyPrefix("");
		Assert.assertEquals("Empty prefix", "", this.provider.getPropertyPrefix());

		this.provider.setPropertyPrefix(null);
		Assert.assertEquals("Null prefix", "", this.provider.getPropertyPrefix());

		this.provider.setPropertyPrefix("bla");
		Assert.assertEquals("Replaced prefix", "bla.", this.provider.getPropertyPrefix());
	}

	@Test
	public void testDefaults()
	{
		final URI uri = this.provider.getEndpoint("test");
		// With no properties at all the name still resolves, to http on localhost port 80.
		Assert.assertEquals(URI.create("http://localhost:80"), uri);
	}

	@Test
	public void testGetEndpointWithEndpointName()
	{
		this.properties.put("test.protocol", "ftp");
		this.properties.put("test.port", "8080");
		this.properties.put("test.host", "myServer");
		this.properties.put("test.context", "myContext");
		this.properties.put("test.rootResourcePath", "myResource");

		final URI uri = this.provider.getEndpoint("test");

		Assert.assertEquals(URI.create("ftp://myServer:8080/myContext/myResource"), uri);

	}

	@Test
	public void testGetConfiguredEndpoint()
	{
		this.properties.put("test.protocol", "ftp");
		this.properties.put("test.port", "8080");
		this.properties.put("test.host", "myServer");
		this.properties.put("test.context", "myContext");
		this.properties.put("test.rootResourcePath", "myResource");

		// No service.* keys are present, and the result equals the one built from the test.*
		// entries, the second argument.
		final URI uri = this.provider.getConfiguredEndpoint("service", "test");

		Assert.assertEquals(URI.create("ftp://myServer:8080/myContext/myResource"), uri);

	}

	@Test
	public void testGetEndpointWithURI()
	{
		// A URI passed in directly comes back equal, without consulting the properties.
		final URI uri = this.provider.getEndpoint(URI.create("ftp://myServer:8080/myContext/myResource"));

		Assert.assertEquals(URI.create("ftp://myServer:8080/myContext/myResource"), uri);

	}
}
