/*
 * Contract for publishing a finished endpoint definition as beans in a registry.
 */
package com.calvitro.commons.exporter;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public interface ApiExportStrategy
{
	void exportEndopoint(BeanDefinitionRegistry beanDefinitionRegistry, EndpointDefinition endpointDefinition);
}
