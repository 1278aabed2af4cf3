/*
 * Checks the module's template/<artifactId>.properties against the union of the module's own
 * default.properties and those of every dependency the resolver accepts. Two checks run. Every
 * template key must exist among the defaults, and every default marked as highlighted must appear
 * in the template. Violations whose key starts with any comma-separated prefix in
 * excludeProperties are dropped and logged at info. Any remaining violations are logged and fail
 * the build with MojoExecutionException, while read errors become MojoFailureException.
 */
package com.calvitro.commons.plugin.propertyreport.mojos;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesResolver;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesVerifier;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesViolation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * Fails the build when the module's template/<artifactId>.properties names a key that no
 * default.properties defines, or leaves out a highlighted default key.
 *
 * @goal verify-template
 * @requiresDependencyResolution test
 */
public class TemplateVerifierMojo extends AbstractMojo {

    private static final String PROPERTIES_FILE_NAME = "default.properties";

    /**
     * Current project descriptor
     *
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * Specifies whether the properties report should be skipped, default value
     * is {@code false}
     *
     * @parameter property="skipProperties" default-value="false"
     */
    private boolean skipProperties;

    /**
     * Specifies which properties match to skip while validation, for example property.one,property.two
     *
     * @parameter property="excludeProperties"
     */
    private String excludeProperties;

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        if (skipProperties) {
            getLog().info("Skipping properties verifications");
            return;
        }

        // Own and dependency defaults go into one set, grouped by project name, so a key lookup
        // spans all of them.
        final OrderedProperties defaultProperties = new OrderedProperties();
        final OrderedProperties templateProperties = new OrderedProperties();

        final PropertiesResolver resolver = new PropertiesResolver();
        final PropertiesVerifier verifier = new PropertiesVerifier();
        try {

            // default properties loads defaults for current module
            // as well as default properties files from dependencies

            defaultProperties.addProperties(resolver.resolvePropertiesFromProject(project, PROPERTIES_FILE_NAME));

            for (final Artifact artifact : project.getArtifacts()) {
                defaultProperties.addProperties(resolver.resolvePropertiesFromArtifact(artifact, PROPERTIES_FILE_NAME));
            }

            // The template is looked up only in the project's own resources; for artifactId
            // billing the name is template/billing.properties.
            templateProperties.addProperties(resolver.resolvePropertiesFromProject(project, resolveResourceName()));

            // A missing or empty template skips both checks, so highlighted defaults are not
            // enforced in a module without a template.
            if (templateProperties.isEmpty()) {
                getLog().info("No " + resolveResourceName() + " found");
            } else {
                getLog().info("Found a " + resolveResourceName() + " to verify");

                // verifyPropertyContains returns a new ArrayList, which is why the next line can
                // append the highlight violations to it.
                final List<PropertiesViolation> violations = verifier.verifyPropertyContains(defaultProperties,
                        templateProperties);
                // Highlighted defaults are checked against the template; each such violation
                // carries the template's resource path.
                violations.addAll(verifier.verifyAllHighlightsListed(defaultProperties, templateProperties));

                // filter out skipped violations
                final List<PropertiesViolation> toBeFixed = filterSkippedViolations(violations);

                if (!toBeFixed.isEmpty()) {
                    getLog().error("Template properties verification failed, following violations encountered:");
                    for (final PropertiesViolation violation : toBeFixed) {
                        getLog().error(violation.getFailureMessage());
                    }
                    // Thrown only after every remaining violation has been logged.
                    throw new MojoExecutionException("Template properties verification failed");
                } else {
                    getLog().info("Found no propblems");
                }
            }
        } catch (final IOException e) {
            throw new MojoFailureException("Error while resolving template properties files", e);
        }

    }

    /**
     * Keeps violations in their original order and drops those whose key starts with an exclude
     * entry. This is a prefix match, so entry db. drops both db.url and db.user. Entries are used
     * as written, without trimming.
     */
    private List<PropertiesViolation> filterSkippedViolations(final List<PropertiesViolation> violations) {
        final List<PropertiesViolation> result = new ArrayList<>();

        for (final PropertiesViolation prop : violations) {

            // check each exclude property if matches
            boolean excludeProperty = false;
            // Null when the parameter is not set, in which case no violation is filtered out.
            if (excludeProperties != null) {
                for (final String exclude : excludeProperties.split(",")) {
                    // Empty entries, as produced by a trailing or doubled comma, are skipped
                    // because startsWith("") is true for every key and would exclude everything.
                    if (!exclude.isEmpty() && prop.getProperty().getKey().startsWith(exclude)) {
                        getLog().info("Property " + prop.getProperty().getKey()
                                + " caused a violation problem but was marked as skiped by validation");
                        // There is no break, so a key that matches several prefixes is logged once
                        // per prefix but still kept out of the result only once.
                        excludeProperty = true;
                    }
                }
            }

            if (!excludeProperty) {
                result.add(prop);
            }
        }

        return result;
    }

    /**
     * Recomputed from the artifactId on each call; the path is relative to a src/main/resources
     * directory.
     */
    private String resolveResourceName() {
        return "template/" + project.getArtifactId() + ".properties";
    }
}
