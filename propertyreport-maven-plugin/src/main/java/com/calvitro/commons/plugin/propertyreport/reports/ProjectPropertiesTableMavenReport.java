package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.reports.printers.AbstractPropertiesPrinter;
import com.calvitro.commons.plugin.propertyreport.reports.printers.PropertiesTablePrinter;

import java.util.Locale;

/**
 * Prints all properties of a project without its dependencies. The output is in a table view.
 * 
 * @goal tabled-project-properties
 * @subpackage -
 */
@SuppressWarnings("PMD")
public class ProjectPropertiesTableMavenReport extends AbstractProjectPropertiesMavenReport {

    /**
     * Project-only report printed as a table; differs from the raw variant only in its printer and
     * names.
     */
    public String getName(final Locale locale) {
        return "Project Properties (Table)";
    }

    /**
     * The output name gives the report page file, so it must stay distinct from the other reports.
     */
    public String getOutputName() {
        return "propertiesProjectTable";
    }

    @Override
    protected AbstractPropertiesPrinter getPropertiesPrinter() {
        // A new table printer is made on each call, writing to the current sink.
        return new PropertiesTablePrinter(getSink());
    }
}
