/*
 * Helpers that lay out fixture projects on disk and set mojo fields the way Maven injects
 * parameters. project and artifact build MavenProject and Artifact objects with a fixed group and
 * version 1.0, write creates files with their directories, and inject sets a private field
 * anywhere in a mojo's class hierarchy.
 */
package com.calvitro.commons.plugin.propertyreport;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.DefaultArtifactHandler;
import org.apache.maven.model.Resource;
import org.apache.maven.project.MavenProject;

/**
 * Builds projects and dependencies on disk, and injects mojo parameters as Maven does.
 */
public final class PluginTestSupport {

    /**
     * Only static helpers, so no instances.
     */
    private PluginTestSupport() {
    }

    /**
     * Creates missing parent directories first, then writes the text as UTF-8, replacing any
     * existing file.
     */
    public static void write(final File file, final String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The project has one resource directory, baseDir/src/main/resources, and its own
     * compile-scope artifact with no file.
     */
    public static MavenProject project(final File baseDir, final String artifactId, final String packaging) {
        final MavenProject project = new MavenProject();
        project.setGroupId("com.calvitro.sample");
        project.setArtifactId(artifactId);
        project.setVersion("1.0");
        project.setName(artifactId);
        final Resource resources = new Resource();
        resources.setDirectory(new File(baseDir, "src/main/resources").getPath());
        project.getBuild().addResource(resources);
        project.setArtifact(artifact(artifactId, packaging, "compile", null));
        return project;
    }

    /** A dependency whose classes and resources sit in a folder, as a reactor sibling's do. */
    public static Artifact artifact(final String artifactId, final String type, final String scope, final File file) {
        // The handler is marked as added to the classpath, so code asking the handler treats the
        // artifact as a classpath entry.
        final DefaultArtifactHandler handler = new DefaultArtifactHandler(type);
        handler.setAddedToClasspath(true);
        final Artifact artifact = new DefaultArtifact("com.calvitro.sample", artifactId, "1.0", scope, type, null, handler);
        artifact.setFile(file);
        return artifact;
    }

    /**
     * Walks from the runtime class up through its superclasses and sets the first field with this
     * name, so a field such as project declared in AbstractPropertiesMavenReport is found from a
     * concrete report class.
     */
    public static void inject(final Object mojo, final String name, final Object value) throws ReflectiveOperationException {
        for (Class<?> type = mojo.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(mojo, value);
                return;
            } catch (final NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class up to Object declares the field.
        throw new NoSuchFieldException(name);
    }
}
