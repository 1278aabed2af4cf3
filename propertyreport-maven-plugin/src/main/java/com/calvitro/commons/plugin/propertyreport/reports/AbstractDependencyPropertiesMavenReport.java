/*
 * Gathers the resource's properties from the current project and from each of its resolved
 * dependency artifacts, then prints them with the subclass's printer. It is the per-module
 * counterpart of the aggregate report and runs only for projects whose packaging is not pom.
 */
package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesResolver;

import java.io.IOException;
import java.util.Locale;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.reporting.MavenReportException;

@SuppressWarnings("PMD")
public abstract class AbstractDependencyPropertiesMavenReport extends AbstractPropertiesMavenReport {

    public void executeReport(final Locale defaultLocale) throws MavenReportException {
        final OrderedProperties orderedProperties = new OrderedProperties();
        final PropertiesResolver resolver = new PropertiesResolver();

        try {
            orderedProperties.addProperties(resolver.resolvePropertiesFromProject(getProject(), getResourceName()));

            // getArtifacts holds only what Maven resolved for this goal, which is why the concrete
            // reports request test-scope dependency resolution; otherwise the set can be empty and
            // only the project's own properties are printed.
            for (final Artifact artifact : getProject().getArtifacts()) {
                orderedProperties.addProperties(resolver.resolvePropertiesFromArtifact(artifact, getResourceName()));
            }
        } catch (final IOException e) {
            throw new MavenReportException("Error while resolving property files", e);
        }

        getPropertiesPrinter().printProperties("Properties of all dependencies", orderedProperties);
    }

    public String getDescription(final Locale locale) {
        return "Lists all properties of all dependent artifacts";
    }

    public boolean canGenerateReport() {
        return !this.getProject().getArtifact().getType().equals("pom");
    }
}
