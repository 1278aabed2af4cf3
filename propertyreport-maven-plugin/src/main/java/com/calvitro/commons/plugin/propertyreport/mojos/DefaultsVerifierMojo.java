/*
 * Loads this module's own default.properties from a src/main/resources directory, and the
 * default.properties of every dependency that the resolver accepts. It then fails the build if any
 * key in the module's own file also appears among the dependencies' keys. PropertiesResolver reads
 * each file into OrderedProperties, grouped by project, and PropertiesVerifier compares the two
 * sets. Each duplicated key is logged at error level before a MojoExecutionException is thrown,
 * while read failures become a MojoFailureException. With skipProperties set, the goal returns
 * before anything is read.
 */
package com.calvitro.commons.plugin.propertyreport.mojos;

import com.calvitro.commons.plugin.propertyreport.properties.OrderedProperties;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesResolver;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesVerifier;
import com.calvitro.commons.plugin.propertyreport.properties.PropertiesViolation;

import java.io.IOException;
import java.util.List;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * Fails the build when this module's default.properties declares a key that a dependency's
 * default.properties already declares.
 *
 * @goal verify-defaults
 * @requiresDependencyResolution test
 */
public class DefaultsVerifierMojo extends AbstractMojo {

    /**
     * The same resource name is searched for in the project's resources and inside each
     * dependency's directory or jar.
     */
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

    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        if (skipProperties) {
            getLog().info("Skipping properties verifications");
            return;
        }

        // Dependency defaults and the module's own defaults are kept apart because the verifier
        // searches one and takes the keys to check from the other.
        final OrderedProperties dependentDefaults = new OrderedProperties();
        final OrderedProperties myDefaults = new OrderedProperties();

        final PropertiesResolver resolver = new PropertiesResolver();
        final PropertiesVerifier verifier = new PropertiesVerifier();
        try {

            myDefaults.addProperties(resolver.resolvePropertiesFromProject(project, PROPERTIES_FILE_NAME));

            for (final Artifact artifact : project.getArtifacts()) {
                // Artifacts that the resolver filters out, or that lack the file, return empty
                // lists and so add nothing.
                dependentDefaults.addProperties(resolver.resolvePropertiesFromArtifact(artifact, PROPERTIES_FILE_NAME));
            }

            // Empty means the module has no such file or the file has no keys; either way nothing
            // is verified, even when dependencies define defaults.
            if (myDefaults.isEmpty()) {
                getLog().info("No " + PROPERTIES_FILE_NAME + " found");
            } else {
                getLog().info("Found a " + PROPERTIES_FILE_NAME + " to verify");

                // Argument order matters: the first set is searched and the second supplies the
                // keys. For example, own key a.b defined by two dependencies gives one violation
                // listing both matches.
                final List<PropertiesViolation> violations = verifier.verifyPropertyNotContains(dependentDefaults,
                        myDefaults);
                if (!violations.isEmpty()) {
                    getLog().error("Default properties verification failed, following violations encountered:");
                    for (final PropertiesViolation violation : violations) {
                        getLog().error(violation.getFailureMessage());
                    }
                    // Thrown only after every violation has been logged, so one build run reports
                    // all duplicates at once.
                    throw new MojoExecutionException("Default properties verification failed");
                } else {
                    getLog().info("No propblems found");
                }
            }
        } catch (final IOException e) {
            // Covers unresolved dependency files, unreadable jars and stream errors while parsing.
            throw new MojoFailureException("Error while resolving default properties files", e);
        }

    }
}
