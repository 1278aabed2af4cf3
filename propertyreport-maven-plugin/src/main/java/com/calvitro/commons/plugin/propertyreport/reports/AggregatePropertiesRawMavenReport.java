package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.reports.printers.AbstractPropertiesPrinter;
import com.calvitro.commons.plugin.propertyreport.reports.printers.PropertiesRawPrinter;

import java.util.Locale;

/**
 * Prints all properties of a project and all its sub-modules. The output is in a raw form with no special format.
 * 
 * @goal raw-aggregated-properties
 * @subpackage -
 */
@SuppressWarnings("PMD")
public class AggregatePropertiesRawMavenReport extends AbstractAggregatePropertiesMavenReport {

    /**
     * Aggregated report with raw output; the goal name comes from the class Javadoc tag.
     */
    public String getName(final Locale locale) {
        return "Aggregated Properties";
    }

    /**
     * The output name gives the report page file, so it must stay distinct from the other five
     * reports.
     */
    public String getOutputName() {
        return "propertiesAggregatedRaw";
    }

    @Override
    protected AbstractPropertiesPrinter getPropertiesPrinter() {
        // A new printer is made on each call, writing to the current sink.
        return new PropertiesRawPrinter(getSink());
    }
}
