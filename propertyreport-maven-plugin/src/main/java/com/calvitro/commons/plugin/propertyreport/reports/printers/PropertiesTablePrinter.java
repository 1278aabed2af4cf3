package com.calvitro.commons.plugin.propertyreport.reports.printers;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;
import com.calvitro.commons.plugin.propertyreport.properties.Property;

import java.util.List;

import org.apache.maven.doxia.sink.Sink;

public class PropertiesTablePrinter extends AbstractPropertiesPrinter
{
	/**
	 * @param sink
	 *           the sink to use for creating output
	 */
	public PropertiesTablePrinter(final Sink sink)
	{
		super(sink);
	}

	@Override
	protected void printOrderedProperties(final OrderedProperties orderedProperties)
	{
		printSubTitle("Highlighted Properties");

		getSink().table();

		printTableHeader();

		// Every project list is walked twice, once per table; the highlighted table keeps only
		// highlighted rows, but its header is still printed when no row qualifies.
		for (final List<Property> projectProperties : orderedProperties)
		{
			printProperties(projectProperties, true);
		}

		getSink().table_();

		printSubTitle("All Properties");

		getSink().table();

		printTableHeader();

		for (final List<Property> projectProperties : orderedProperties)
		{
			printProperties(projectProperties, false);
		}

		getSink().table_();
	}

	/**
	 * Prints the subtitle
	 * 
	 * @param title
	 *           the subtitle text to print
	 */
	private void printSubTitle(final String title)
	{
		getSink().sectionTitle2();
		getSink().text(title);
		getSink().sectionTitle2_();
	}

	/**
	 * Prints the table header cells
	 */
	private void printTableHeader()
	{
		// The four header cells must stay in the same order as the four data cells written per
		// row.
		getSink().tableRow();

		getSink().tableHeaderCell();
		getSink().rawText("Project");
		getSink().tableHeaderCell_();

		getSink().tableHeaderCell();
		getSink().rawText("Property Key");
		getSink().tableHeaderCell_();

		getSink().tableHeaderCell();
		getSink().rawText("Default Value");
		getSink().tableHeaderCell_();

		getSink().tableHeaderCell();
		getSink().rawText("Description");
		getSink().tableHeaderCell_();

		getSink().tableRow_();
	}

	/**
	 * Prints all the given properties as single rows of a table
	 * 
	 * @param properties
	 *           the properties to print in the table
	 * @param onlyHighlighted
	 *           if set to true only the highlighted properties are being printed
	 */
	private void printProperties(final List<Property> properties, final boolean onlyHighlighted)
	{
		// An empty list returns early, though the loop would write nothing for it anyway.
		if (properties.isEmpty())
		{
			return;
		}

		for (final Property property : properties)
		{
			if (onlyHighlighted && !property.isHighlighted())
			{
				continue;
			}

			getSink().tableRow();

			getSink().tableCell();
			// Each cell goes through printValue, so multi-line values become line breaks inside a
			// cell and markup is escaped; a null field would fail in split.
			printValue(property.getProject());
			getSink().tableCell_();

			getSink().tableCell();
			printValue(property.getKey());
			getSink().tableCell_();

			getSink().tableCell();
			printValue(property.getDefaultValue());
			getSink().tableCell_();

			getSink().tableCell();
			printValue(property.getDescription());
			getSink().tableCell_();

			getSink().tableRow_();
		}
	}
}
