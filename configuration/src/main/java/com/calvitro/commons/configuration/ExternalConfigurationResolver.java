package com.calvitro.commons.configuration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * The class {@code ExternalConfigurationResolver} resolves artifact specific
 * configurations through a resource provider. Two locations are addressed, both
 * are related to the artifact information of a service.
 * <ul>
 * <li>unversioned file: {@code <group>_<artifact><postfix>}</li>
 * <li>versioned file: {@code <group>_<artifact>_<version><postfix>}</li>
 * </ul>
 */
class ExternalConfigurationResolver { // NOPMD
    private final Artifact artifact;

    private final ResourceProvider resourceProvider;

    private final String postFix;

    /**
     * Creates an instance. The extraction process is managed by this instance. Three arguments
     * are needed:
     * <ul>
     * <li>the artifact descriptor</li>
     * <li>the resource provider</li>
     * <li>the naming schema of service configuration files</li>
     * </ul>
     *
     * @param artifact         The artifact descriptor, must not be {@code null}.
     * @param resourceProvider Resource provider to retrieve URL resources from, must not be {@code null}.
     * @param filePostfix      Postfix of resource files, i.e. the file type (usually an extension), must not be {@code null}.
     */
    ExternalConfigurationResolver(final Artifact artifact, final ResourceProvider resourceProvider, final String filePostfix) {
        this.artifact = artifact;
        // Each argument is checked at construction so resolve and buildConfigurationFileName never
        // have to deal with null fields.
        if (this.artifact == null) {
            throw new IllegalArgumentException("Artifact must not be null.");
        }

        this.resourceProvider = resourceProvider;
        if (this.resourceProvider == null) {
            throw new IllegalArgumentException("Resource provider must not be null.");
        }

        this.postFix = filePostfix;
        if (this.postFix == null) {
            throw new IllegalArgumentException("Postfix must not be null.");
        }
    }

    /**
     * Resolves the artifact specific configuration through the resource provider.
     * <p>
     * Resources are searched in following order:
     * <ol>
     * <li>unversioned file ({@code <group>_<artifact><postfix>})</li>
     * <li>versioned file ({@code <group>_<artifact>_<version><postfix>})</li>
     * </ol>
     * </p>
     *
     * @return List of all known artifact specific configurations. If no configuration is found, an empty list is
     * returned.
     */
    public List<URL> resolve() {
        final List<URL> ret = new LinkedList<>();

        // The unversioned name is tried first so, once appended to the locations, the versioned
        // file is loaded later and overrides it.
        for (final boolean withVersion : new boolean[] { false, true }) {
            try {
                // Each lookup is independent: a failure for one name still lets the other be
                // tried.
                final URL url = this.resourceProvider.getResource((buildConfigurationFileName(withVersion)));
                // Providers may report absence as null or as MalformedURLException; both leave the
                // resource out of the result.
                if (url != null) {
                    ret.add(url);
                }
            }
            catch (final MalformedURLException e) {
                // Logged at info level because a missing artifact file is an expected case, not an
                // error.
                LoggerFactory.getLogger(getClass()).info("Expected resource does not exist: " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Builds the name of the (versioned or unversioned) configuration file depending on configuration form. When
     * {@code withVersion} is {@code true}, the version information is added to the configuration file name. The version
     * information must be set in this case, otherwise the created name does not make sense.
     *
     * @param withVersion Indicates if version information is added or not.
     * @return The name of the configuration file depending on version information.
     */
    private String buildConfigurationFileName(final boolean withVersion) {
        final StringBuilder configFileName = new StringBuilder();

        // For example, group "com.acme", artifact "shop", version "1.2" and postfix ".properties"
        // give "com.acme_shop.properties" or "com.acme_shop_1.2.properties".
        configFileName.append(getArtifact().getGroupId());
        configFileName.append("_");
        configFileName.append(getArtifact().getArtifactId());

        if (withVersion) {
            configFileName.append("_");
            configFileName.append(getArtifact().getVersion());
        }

        configFileName.append(this.postFix);

        return configFileName.toString();
    }

    /**
     * Returns the used artifact descriptor.
     *
     * @return The artifact information, never {@code null}.
     * @see Artifact
     */
    public Artifact getArtifact() {
        return this.artifact;
    }
}
