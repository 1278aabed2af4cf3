package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.reports.printers.AbstractPropertiesPrinter;
import com.calvitro.commons.plugin.propertyreport.reports.printers.PropertiesTablePrinter;

import java.util.Locale;

/**
 * Prints all properties of a module and all dependent artifacts. The output is in a table view.
 * 
 * @goal tabled-dependent-properties
 * @subpackage -
 * @requiresDependencyResolution test
 */
@SuppressWarnings("PMD")
public class DependencyPropertiesTableMavenReport extends AbstractDependencyPropertiesMavenReport {

    /**
     * Dependency report printed as a table; differs from the raw variant only in its printer and
     * names.
     */
    public String getName(final Locale locale) {
        return "Dependent Properties (Table)";
    }

    /**
     * The output name gives the report page file, so it must stay distinct from the other reports.
     */
    public String getOutputName() {
        return "propertiesDependenciesTable";
    }

    @Override
    protected AbstractPropertiesPrinter getPropertiesPrinter() {
        // A new table printer is made on each call, writing to the current sink.
        return new PropertiesTablePrinter(getSink());
    }

}
