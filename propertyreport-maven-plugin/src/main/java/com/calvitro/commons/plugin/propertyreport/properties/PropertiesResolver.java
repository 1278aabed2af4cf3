/*
 * Locates a named properties resource, either in a project's src/main/resources directories or
 * inside a dependency's directory or jar, and hands the stream to PropertiesParser. A missing
 * resource gives an empty list, but a dependency with no file on disk is an IOException. Streams
 * are closed in resolvePropertiesFromStream after parsing, and jar entries are copied into memory
 * first. Results from a project carry the project name; results from an artifact carry its
 * artifactId.
 */
package com.calvitro.commons.plugin.propertyreport.properties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.model.Resource;
import org.apache.maven.project.MavenProject;

public class PropertiesResolver {

    private final PropertiesParser parser;

    public PropertiesResolver() {
        parser = new PropertiesParser();
    }

    /**
     * The label is the file's path; the FileInputStream is closed by resolvePropertiesFromStream,
     * even if parsing fails.
     */
    public List<Property> resolvePropertiesFromProject(final MavenProject project, final String resourceName)
            throws IOException {
        final File propertiesFile = getProjectResource(project, resourceName);

        if (propertiesFile == null) {
            return Collections.emptyList();
        }

        return resolvePropertiesFromStream(project.getName(), propertiesFile.getPath(),
                new FileInputStream(propertiesFile));
    }

    /**
     * Only resource directories whose path, normalized to forward slashes, ends with
     * src/main/resources are searched. The first existing file, in declared order, wins.
     */
    private File getProjectResource(final MavenProject projectToProcess, final String resourceName) throws IOException {
        if (projectToProcess.getResources() == null) {
            return null;
        }
        for (final Resource resource : projectToProcess.getResources()) {
            if (FilenameUtils.normalize(resource.getDirectory(), true).endsWith("src/main/resources")) {
                final File properties = new File(resource.getDirectory(), resourceName);
                if (properties.exists()) {
                    return properties;
                }
            }
        }
        return null;
    }

    public List<Property> resolvePropertiesFromArtifact(final Artifact dependency, final String resourceName)
            throws IOException {
        // Only classpath, non-test dependencies whose groupId starts with com.calvitro are read; all
        // others give an empty list.
        if (dependency.getArtifactHandler().isAddedToClasspath() // check whether dependency is jar
                && dependency.getGroupId().startsWith("com.calvitro") && !dependency.getScope().equals("test")) {

            final InputStream propertiesFile = resolvePropertiesFileFromJar(dependency, resourceName);

            if (propertiesFile == null) {
                return Collections.emptyList();
            }

            // The label joins the jar path and the entry name with &, for example
            // /repo/x.jar&default.properties, and is then normalized to forward slashes.
            return resolvePropertiesFromStream(dependency.getArtifactId(), dependency.getFile().getPath() + "&"
                    + resourceName, propertiesFile);
        }

        return Collections.emptyList();
    }

    private InputStream resolvePropertiesFileFromJar(final Artifact dependency, final String resourceName)
            throws IOException {
        final File file = dependency.getFile();

        // A dependency that passes the filter but has no file on disk counts as an error rather
        // than being skipped, so the mojos fail with MojoFailureException.
        if (file == null || !file.exists()) {
            // dependency file has not been resolved
            throw new IOException("Cannot resolve dependency for property report generation",
                    new DependencyResolutionRequiredException(dependency));
        }

        if (file.isDirectory()) {
            // regular classpath resource

            final File targetFile = new File(file, resourceName);
            if (targetFile.exists() && targetFile.isFile()) {
                return new FileInputStream(targetFile);
            }

        } else {
            // handle jar case; the entry is read into memory so the jar is closed again
            try (final ZipFile zip = new ZipFile(file)) {
                ZipEntry entry;
                // Entry names must equal resourceName exactly, so nested names need forward
                // slashes, as zip entry names use, for example template/x.properties.
                for (final Enumeration<? extends ZipEntry> entryEnum = zip.entries(); entryEnum.hasMoreElements();) {
                    entry = entryEnum.nextElement();
                    if (entry.getName().equals(resourceName)) {
                        return new ByteArrayInputStream(IOUtils.toByteArray(zip.getInputStream(entry)));
                    }
                }
            }
        }

        // Null when the directory lacks the file or the jar lacks the entry; the caller turns this
        // into an empty list.
        return null;
    }

    private List<Property> resolvePropertiesFromStream(final String projectName, final String resourcePath,
            final InputStream propertiesFile) throws IOException {
        try {
            // Normalizing to forward slashes makes resource labels the same on every OS; the
            // finally block closes the stream even when the parser throws.
            return parser.parsePropertiesStream(projectName, FilenameUtils.normalize(resourcePath, true),
                    propertiesFile);
        } finally {
            IOUtils.closeQuietly(propertiesFile);
        }
    }
}
