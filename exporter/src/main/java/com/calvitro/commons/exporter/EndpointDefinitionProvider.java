/*
 * Gives access to an endpoint definition built elsewhere, such as by ApiExporter.
 */
package com.calvitro.commons.exporter;

public interface EndpointDefinitionProvider
{
	EndpointDefinition getEndpointDefinition();
}
