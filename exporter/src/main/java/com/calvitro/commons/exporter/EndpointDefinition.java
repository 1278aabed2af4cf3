/*
 * Serializable holder of the service list and a URL prefix; the builder fills only the list and
 * leaves urlPrefix null.
 */
package com.calvitro.commons.exporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EndpointDefinition implements Serializable
{
	private List<ServiceDefinition> services = new ArrayList<ServiceDefinition>();
	private String urlPrefix;

	public void setServices(final List<ServiceDefinition> services)
	{
		this.services = services;
	}

	public List<ServiceDefinition> getServices()
	{
		return services;
	}

	public void setUrlPrefix(final String urlPrefix)
	{
		this.urlPrefix = urlPrefix;
	}

	public String getUrlPrefix()
	{
		return urlPrefix;
	}

	/**
	 * Appends to the current list, which after setServices is the caller's own list object.
	 */
	public void addServices(final List<ServiceDefinition> services)
	{
		this.services.addAll(services);
	}
}
