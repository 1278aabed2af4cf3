/*
 * Collects service entries through chained service calls and turns them into an
 * EndpointDefinition; instances come only from endpoint().
 */
package com.calvitro.commons.exporter;

import java.util.ArrayList;
import java.util.List;

public class EndpointDefinitionBuilder
{
	private final List<ServiceDefinition> services = new ArrayList<ServiceDefinition>();

	public EndpointDefinitionBuilder service(final String resource, final String beanName, final String interfaceName)
	{
		services.add(new ServiceDefinition(resource, beanName, interfaceName));
		return this;
	}

	public EndpointDefinition build()
	{
		final EndpointDefinition endpoint = new EndpointDefinition();
		// Each build makes a fresh copy, so later service calls leave earlier results unchanged.
		endpoint.setServices(new ArrayList<ServiceDefinition>(services));
		return endpoint;
	}

	// For fluent syntax
	public static EndpointDefinitionBuilder endpoint()
	{
		return new EndpointDefinitionBuilder();
	}

	private EndpointDefinitionBuilder()
	{
	}
}
