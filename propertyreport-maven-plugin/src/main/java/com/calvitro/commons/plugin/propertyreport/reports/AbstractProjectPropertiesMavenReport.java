/*
 * Reads the resource's properties from the current project alone and prints them with the
 * subclass's printer, titled with the project's name. No dependencies or reactor projects are
 * read, and the report is skipped for pom-packaged projects.
 */
package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesResolver;

import java.io.IOException;
import java.util.Locale;

import org.apache.maven.reporting.MavenReportException;

@SuppressWarnings("PMD")
public abstract class AbstractProjectPropertiesMavenReport extends AbstractPropertiesMavenReport {

    public void executeReport(final Locale defaultLocale) throws MavenReportException {
        final OrderedProperties orderedProperties = new OrderedProperties();
        final PropertiesResolver resolver = new PropertiesResolver();

        try {
            orderedProperties.addProperties(resolver.resolvePropertiesFromProject(getProject(), getResourceName()));
        } catch (final IOException e) {
            // A read failure is rethrown as MavenReportException, so no partial report is printed.
            throw new MavenReportException("Error while resolving property files", e);
        }

        getPropertiesPrinter().printProperties("Properties of " + getProject().getName(), orderedProperties);
    }

    public String getDescription(final Locale locale) {
        return "Lists all properties of this project";
    }

    public boolean canGenerateReport() {
        // Pom projects are left to the aggregate reports, which accept only that packaging.
        return !this.getProject().getArtifact().getType().equals("pom");
    }
}
