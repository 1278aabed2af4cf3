/*
 * Checks the Jersey Client bean from the shared Spring test context. It expects cookie handling
 * and a read timeout of 5000 in the client properties, and connection manager limits equal to the
 * configured placeholder values. To reach those limits it unwraps the client to the underlying
 * commons-httpclient HttpClient.
 */
package com.calvitro.commons.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.client.apache.ApacheHttpClient;
import com.sun.jersey.client.apache.config.ApacheHttpClientConfig;

import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/hybris-commons-rest-client-spring-test.xml")
public class HttpClientFactoryTest
{

	/**
	 * Spring placeholder keys with a default after the colon: if the key is not defined in the
	 * context, maxConnectionsPerHost resolves to 20, maxTotalConnections to 60 and the timeout to
	 * 5000.
	 */
	private static final String MAX_CONNECTIONS_PER_HOST = "hybris.rest.client.httpclient.connectionManager.maxConnectionsPerHost:20";
	private static final String MAX_TOTAL_CONNECTIONS = "hybris.rest.client.httpclient.connectionManager.maxTotalConnections:60";
	private static final String TIMEOUT = "hybris.rest.client.httpclient.connectionManager.timeout:5000";

	/**
	 * The test reads the same placeholders as the context, so the expected values follow whatever
	 * the configuration supplies rather than fixed numbers.
	 */
	@Value("${" + MAX_CONNECTIONS_PER_HOST + "}")
	private Integer maxConnectionsPerHost;
	@Value("${" + MAX_TOTAL_CONNECTIONS + "}")
	private Integer maxTotalConnections;
	@Value("${" + TIMEOUT + "}")
	private Long connectionManagerTimeout;
	@Autowired
	private Client client;

	@Test
	@SuppressWarnings("boxing")
	public void testBuildClientDefault()
	{
		final Map<String, Object> properties = this.client.getProperties();
		Assert.assertTrue(properties.containsKey(ApacheHttpClientConfig.PROPERTY_HANDLE_COOKIES));
		Assert.assertTrue(properties.containsKey(ClientConfig.PROPERTY_READ_TIMEOUT));
		Assert.assertEquals(5000, properties.get(ClientConfig.PROPERTY_READ_TIMEOUT));
		// The cast to ApacheHttpClient is required to get at the connection manager; a Client of
		// another type would fail here with a ClassCastException.
		final HttpClient httpClient = ((ApacheHttpClient) this.client).getClientHandler()
				.getHttpClient();
		final HttpConnectionManager connectionManager = httpClient.getHttpConnectionManager();
		Assert.assertEquals(this.maxConnectionsPerHost.intValue(), connectionManager.getParams()
				.getDefaultMaxConnectionsPerHost());
		Assert.assertEquals(this.maxTotalConnections.intValue(), connectionManager.getParams().getMaxTotalConnections());
		// The timeout is injected as a Long, but the Long overload of assertEquals is used, so
		// intValue widens it back and 5000 matches 5000.
		Assert.assertEquals(this.connectionManagerTimeout.intValue(), httpClient.getParams().getConnectionManagerTimeout());
	}

}
