package com.calvitro.commons.plugin.propertyreport.reports.printers;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;

import org.apache.maven.doxia.sink.Sink;

/**
 * Prints a titled report through a Doxia sink; subclasses decide how the per-project property
 * lists are laid out.
 */
public abstract class AbstractPropertiesPrinter
{
	private final Sink sink;

	/**
	 * @param sink
	 *           the sink to use for creating output
	 */
	public AbstractPropertiesPrinter(final Sink sink)
	{
		this.sink = sink;
	}

	/**
	 * Prints all properties in the given ordered properties
	 * 
	 * @param title
	 *           the title of the report part
	 * @param orderedProperties
	 *           the projects and their properties
	 */
	public void printProperties(final String title, final OrderedProperties orderedProperties)
	{
		// The title and all properties are written between body() and body_(); subclasses must
		// leave every element they open closed by the time they return.
		this.sink.body();

		printTitle(title);

		printOrderedProperties(orderedProperties);

		this.sink.body_();
	}

	/**
	 * Prints the title of the reporting section
	 * 
	 * @param title
	 *           the title text
	 */
	private void printTitle(final String title)
	{
		this.sink.sectionTitle1();
		this.sink.text(title);
		this.sink.sectionTitle1_();
	}

	protected abstract void printOrderedProperties(OrderedProperties orderedProperties);

	/**
	 * @return the sink to use
	 */
	protected Sink getSink()
	{
		return this.sink;
	}

	/**
	 * Prints the given value to text with line breaks, markup characters escaped
	 * 
	 * @param value
	 *           the value to print
	 */
	protected void printValue(final String value)
	{
		// Splits only on "\n": a "\r" left by CRLF input stays at the end of each line, and
		// trailing empty lines are dropped by split. A value of "a\nb" prints as "a", one line
		// break, then "b".
		final String[] lines = value.split("\\n");
		for (int i = 0; i < lines.length; i++)
		{
			getSink().text(lines[i]);

			// No break after the last line, so the caller controls the spacing that follows the
			// value.
			if (i < lines.length - 1)
			{
				getSink().lineBreak();
			}
		}
	}

}
