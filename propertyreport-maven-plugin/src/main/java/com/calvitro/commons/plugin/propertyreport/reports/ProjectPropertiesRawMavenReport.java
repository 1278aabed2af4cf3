package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.reports.printers.AbstractPropertiesPrinter;
import com.calvitro.commons.plugin.propertyreport.reports.printers.PropertiesRawPrinter;

import java.util.Locale;

/**
 * Prints all properties of a project without its dependencies. The output is in a raw form with no special format.
 * 
 * @goal raw-project-properties
 * @subpackage -
 */
@SuppressWarnings("PMD")
public class ProjectPropertiesRawMavenReport extends AbstractProjectPropertiesMavenReport {

    /**
     * Project-only report with raw output; runs only for non-pom projects.
     */
    public String getName(final Locale locale) {
        return "Project Properties";
    }

    /**
     * The output name gives the report page file, so it must stay distinct from the other reports.
     */
    public String getOutputName() {
        return "propertiesProjectRaw";
    }

    @Override
    protected AbstractPropertiesPrinter getPropertiesPrinter() {
        // A new printer is made on each call, writing to the current sink.
        return new PropertiesRawPrinter(getSink());
    }
}
