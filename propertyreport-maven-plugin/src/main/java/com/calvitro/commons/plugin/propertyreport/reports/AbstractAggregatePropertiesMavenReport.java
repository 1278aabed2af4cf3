/*
 * Collects the named resource's properties from the current project and every reactor project into
 * one OrderedProperties and hands it to the subclass's printer under a fixed title. Subclasses
 * supply only the printer, while the resource name comes from inherited accessors. This class
 * decides which projects are read, and the report runs only for pom-packaged projects.
 */
package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesResolver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.maven.project.MavenProject;
import org.apache.maven.reporting.MavenReportException;

/**
 * Parent class of all Maven Property Reports, which aggregate all property files of all sub projects.
 * 
 * @goal none
 * @subpackage -
 */
@SuppressWarnings("PMD")
public abstract class AbstractAggregatePropertiesMavenReport extends AbstractPropertiesMavenReport {

    /**
     * @parameter default-value="${reactorProjects}"
     * @readonly
     */
    private List<MavenProject> reactorProjects;

    public void executeReport(final Locale defaultLocale) throws MavenReportException {
        final OrderedProperties orderedProperties = new OrderedProperties();
        final PropertiesResolver resolver = new PropertiesResolver();

        try {
            orderedProperties.addProperties(resolver.resolvePropertiesFromProject(getProject(), getResourceName()));

            // Each reactor project is resolved after the current one, in the reactor's list order.
            for (final MavenProject reactorProject : reactorProjects) {
                orderedProperties.addProperties(resolver.resolvePropertiesFromProject(reactorProject, getResourceName()));
            }
        } catch (IOException e) {
            // One unreadable file aborts the whole report: nothing is printed and the IOException
            // is wrapped.
            throw new MavenReportException("Error while resolving property files", e);
        }

        getPropertiesPrinter().printProperties("Properties of all sub-modules", orderedProperties);
    }

    public String getDescription(final Locale locale) {
        return "Lists all properties of all sub-modules";
    }

    public boolean canGenerateReport() {
        return this.getProject().getArtifact().getType().equals("pom");
    }
}
