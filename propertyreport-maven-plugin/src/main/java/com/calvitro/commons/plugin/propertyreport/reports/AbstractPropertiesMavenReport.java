package com.calvitro.commons.plugin.propertyreport.reports;

import com.calvitro.commons.plugin.propertyreport.reports.printers.AbstractPropertiesPrinter;

import java.io.File;

import org.apache.maven.doxia.siterenderer.Renderer;
import org.apache.maven.project.MavenProject;
import org.apache.maven.reporting.AbstractMavenReport;

/**
 * Base of the property reports: the report parameters, the properties file the reports read and
 * the printer each report writes its page with.
 */
@SuppressWarnings("PMD")
public abstract class AbstractPropertiesMavenReport extends AbstractMavenReport {

    /**
     * The same file name is looked up in the project's resources and inside every dependency.
     * Subclasses can change it by overriding getResourceName.
     */
    private static final String RESOURCE_NAME = "default.properties";

    /**
     * The project whose properties are reported.
     *
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * Directory the report page is written to.
     *
     * @parameter default-value="${project.reporting.outputDirectory}"
     * @required
     */
    private File outputDirectory;

    /**
     * Renders the report page.
     *
     * @component
     */
    private Renderer siteRenderer;

    @Override
    protected MavenProject getProject() {
        return project;
    }

    @Override
    protected String getOutputDirectory() {
        // Returned as an absolute path, so the page location does not depend on the working
        // directory.
        return outputDirectory.getAbsolutePath();
    }

    @Override
    protected Renderer getSiteRenderer() {
        return siteRenderer;
    }

    /**
     * @return the properties file the reports read, in the project's resources and in its dependencies
     */
    protected String getResourceName() {
        return RESOURCE_NAME;
    }

    /**
     * @return the printer writing this report to the sink
     */
    protected abstract AbstractPropertiesPrinter getPropertiesPrinter();
}
