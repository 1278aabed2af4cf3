package com.calvitro.commons.plugin.propertyreport.reports.printers;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;
import com.calvitro.commons.plugin.propertyreport.properties.Property;

import java.util.List;

import org.apache.maven.doxia.sink.Sink;

public class PropertiesRawPrinter extends AbstractPropertiesPrinter
{

	/**
	 * @param sink
	 *           the sink to use for creating output
	 */
	public PropertiesRawPrinter(final Sink sink)
	{
		super(sink);
	}

	@Override
	protected void printOrderedProperties(final OrderedProperties orderedProperties)
	{
		for (final List<Property> projectProperties : orderedProperties)
		{
			printProperties(projectProperties);
		}
	}

	/**
	 * Prints all properties contained within a properties file as is
	 * 
	 * @param properties
	 *           the properties to print as is
	 */
	private void printProperties(final List<Property> properties)
	{
		// An empty list prints nothing, not even a heading, so projects without properties leave
		// no trace.
		if (properties.isEmpty())
		{
			return;
		}

		getSink().sectionTitle2();
		// The heading takes the project from the first property only, assuming every property in
		// the list belongs to the same project.
		getSink().text("Properties of " + properties.get(0).getProject());
		getSink().sectionTitle2_();

		for (final Property property : properties)
		{
			// Raw text is written unescaped, so markup in a property file reaches the output as
			// is.
			printValue(property.getRawText());

			// two line breaks for separation
			getSink().lineBreak();
			getSink().lineBreak();
		}
	}
}
