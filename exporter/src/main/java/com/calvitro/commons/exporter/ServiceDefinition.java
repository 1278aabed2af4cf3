/*
 * Serializable record of one exported service: its resource path, the name of the bean that
 * implements it, and the interface class name.
 */
package com.calvitro.commons.exporter;

import java.io.Serializable;

public class ServiceDefinition implements Serializable
{
	private String beanName;
	private String resource;
	private String interfaceName;

	public ServiceDefinition(final String resource, final String beanName, final String anInterface)
	{
		this.resource = resource;
		this.beanName = beanName;
		this.interfaceName = anInterface;
	}

	/**
	 * Leaves every field null until the setters run.
	 */
	public ServiceDefinition()
	{
	}

	public void setResource(final String url)
	{
		this.resource = url;
	}

	public String getResource()
	{
		return resource;
	}

	/**
	 * The property is exposed as "interface", while the field is interfaceName.
	 */
	public void setInterface(final String name)
	{
		this.interfaceName = name;
	}

	public String getInterface()
	{
		return interfaceName;
	}

	public void setBeanName(final String beanName)
	{
		this.beanName = beanName;
	}

	public String getBeanName()
	{
		return beanName;
	}
}
