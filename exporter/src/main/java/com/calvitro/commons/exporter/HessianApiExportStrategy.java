/*
 * Registers one Spring HessianServiceExporter bean definition for each service and names each
 * definition by its resource path.
 */
package com.calvitro.commons.exporter;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class HessianApiExportStrategy implements ApiExportStrategy
{
	@Override
	public void exportEndopoint(final BeanDefinitionRegistry beanDefinitionRegistry, final EndpointDefinition endpointDefinition)
	{
		for (final ServiceDefinition serviceDefinition : endpointDefinition.getServices())
		{
			final AbstractBeanDefinition beanDef = BeanDefinitionBuilder
					.rootBeanDefinition("org.springframework.remoting.caucho.HessianServiceExporter")
					.addPropertyReference("service", serviceDefinition.getBeanName())
					.addPropertyValue("serviceInterface", serviceDefinition.getInterface()).getBeanDefinition();
			// The resource, e.g. "/OrderService", becomes the bean name; a second service with the
			// same resource falls under the registry's override rules, which either replace the
			// first definition or throw.
			beanDefinitionRegistry.registerBeanDefinition(serviceDefinition.getResource(), beanDef);
		}
	}
}
