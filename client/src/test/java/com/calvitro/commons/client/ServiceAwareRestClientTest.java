/*
 * Checks how ServiceAwareRestClient resolves its target URI through a mocked EndpointProvider.
 * setUp wires both registries, the provider, a JAX-RS client and the endpoint name, then calls
 * afterPropertiesSet. With only an endpoint name, call asks getEndpoint(name). Once both a current
 * application name and a subservice name are set, call asks getConfiguredEndpoint(application,
 * subservice) instead. afterPropertiesSet throws the misconfiguration exception for a bare
 * instance, and for a subservice name without a current application name.
 */
package com.calvitro.commons.client;


import java.net.URI;

import javax.ws.rs.client.ClientBuilder;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class ServiceAwareRestClientTest
{

	@Mock
	private EndpointProvider endpointProvider;

	private ServiceAwareRestClient serviceAwareRestClient;

	@Before
	public void setUp() throws Exception
	{
		MockitoAnnotations.initMocks(this);

		serviceAwareRestClient = new ServiceAwareRestClient();
		serviceAwareRestClient.setRestResponseHandlerRegistry(new RestResponseHandlerRegistry());
		serviceAwareRestClient.setRestCallDecoratorRegistry(new RestCallDecoratorRegistry());
		serviceAwareRestClient.setEndpointProvider(endpointProvider);
		serviceAwareRestClient.setHttpClient(ClientBuilder.newClient());
		// The endpoint name is the key the mock is stubbed and verified with in testEndpointSetup.
		serviceAwareRestClient.setEndpointName("pupu");
		serviceAwareRestClient.afterPropertiesSet();
	}

	@Test(expected = ServiceAwareRestClientMisconfigurationException.class)
	public void testNoConfiguration() throws Exception
	{
		// A fresh instance has nothing set, so validation fails before any endpoint is looked up.
		new ServiceAwareRestClient().afterPropertiesSet();
	}

	@Test(expected = ServiceAwareRestClientMisconfigurationException.class)
	public void testNoCurrentApplicationConfiguration() throws Exception
	{
		// A subservice name alone is not enough: without a current application name
		// afterPropertiesSet must reject the setup.
		serviceAwareRestClient.setSubserviceName("taxcalculation");
		serviceAwareRestClient.afterPropertiesSet();
	}

	@Test
	public void testEndpointSetup()
	{
		final URI uri = URI.create("http://test");
		// The stub is registered after afterPropertiesSet, and the verify below confirms the
		// provider is queried when call runs.
		Mockito.when(endpointProvider.getEndpoint("pupu")).thenReturn(uri);
		Assert.assertNotNull(serviceAwareRestClient.call("/something"));
		Mockito.verify(endpointProvider).getEndpoint("pupu");
	}

	@Test
	public void testSubserviceSetup() throws Exception
	{
		serviceAwareRestClient.setCurrentApplicationName("oms");
		serviceAwareRestClient.setSubserviceName("tax");
		serviceAwareRestClient.afterPropertiesSet();

		final URI uri = URI.create("http://test");
		Mockito.when(endpointProvider.getConfiguredEndpoint("oms", "tax")).thenReturn(uri);
		Assert.assertNotNull(serviceAwareRestClient.call("/something"));
		Mockito.verify(endpointProvider).getConfiguredEndpoint("oms", "tax");
	}
}
