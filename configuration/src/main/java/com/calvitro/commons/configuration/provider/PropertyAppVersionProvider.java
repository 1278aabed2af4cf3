/*
 * Works out the running application's version once at startup and serves it from
 * getCurrentVersion. Spring first passes in the ServletContext and then calls afterPropertiesSet.
 * That method searches the deployed war's /META-INF/maven tree for a pom.properties file and
 * combines what it reads with the injected groupId, artifactId and version. Without a servlet
 * context or a pom.properties, the injected values alone form the version. Until
 * afterPropertiesSet has run, getCurrentVersion returns null.
 */
package com.calvitro.commons.configuration.provider;

import com.calvitro.commons.configuration.AppVersion;
import com.calvitro.commons.configuration.AppVersionProvider;
import com.calvitro.commons.configuration.AppVersionProviderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.context.ServletContextAware;

public class PropertyAppVersionProvider implements AppVersionProvider, InitializingBean, ServletContextAware {
    private static final Logger LOG = LoggerFactory.getLogger(PropertyAppVersionProvider.class);

    private String groupId;
    private String artifactId;
    /**
     * When true, only the version string may come from the war; groupId and artifactId then always
     * come from the setters.
     */
    private boolean initAppMode;
    private String version;
    private AppVersion currentVersion;
    private ServletContext servletContext;


    @Override
    public AppVersion getCurrentVersion() {
        return currentVersion;
    }

    @Override
    public void afterPropertiesSet() {
        // Null when no servlet context was set or no pom.properties was found. An IOException
        // while reading ends initialisation with AppVersionProviderException.
        AppVersion warVersion = getWarVersion();
        // Example: configured grp/app/1.0 and a war pom with grp/web/2.3. With initAppMode true
        // the result is grp/app/2.3. With it false the result is the war's whole triple,
        // grp/web/2.3. If no war version is found, both modes give grp/app/1.0.
        if (initAppMode) {
            //initialized application mode
            currentVersion = new AppVersion(groupId, artifactId,
                    warVersion ==  null ? version : warVersion.getVersion());
        } else {
            //war version wins, configured values are the fallback
            currentVersion = warVersion != null ? warVersion : new AppVersion(groupId, artifactId, version);
        }

        LOG.info("Application version: " + currentVersion.getAppVersionId());
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setInitAppMode(boolean initAppMode) {
        this.initAppMode = initAppMode;
    }

    /**
     * reads the version of the installed war file from the pom.properties file of the META-INF/maven folder of the
     * war
     * @return the version of the installed war
     */
    private AppVersion getWarVersion() {
        if (servletContext == null ) {
            return null;
        }
        String pomPath = findPomProperties("/META-INF/maven/");
        if (pomPath == null) {
            LOG.warn("/META-INF/maven/{groupId}/{version}/pom.properties not found. " +
                    "This should not happen on production");
            return null;
        }
        Properties prop = new Properties();
        // try-with-resources closes the stream even when load fails.
        try (InputStream pomResourceStream = servletContext.getResourceAsStream(pomPath)) {
            prop.load(pomResourceStream);
            // A key missing from the file becomes a null field of the AppVersion.
            return new AppVersion(prop.getProperty("groupId"), prop.getProperty("artifactId"),
                    prop.getProperty("version"));
        } catch (IOException e) {
            LOG.error(e.getMessage());
            throw new AppVersionProviderException(e.getMessage(), e);
        }
    }

    /**
     * finds the pom.properties within in the META-INF/maven/ of the war
     * @param root path within /META-INF/maven
     * @return full path to the war's pom.properties file, null if not found
     */
    private String findPomProperties(String root) {
        // A case-insensitive suffix match marks a file hit. For example,
        // "/META-INF/maven/grp/app/pom.properties" is returned at once without listing it.
        if (root.toLowerCase(Locale.getDefault()).endsWith("pom.properties")) {
            return root;
        }
        // getResourcePaths lists the direct children of a directory path, with subdirectories
        // ending in "/". It returns null for a file or an unknown path, which ends the recursion
        // on that branch.
        Set<String> paths = servletContext.getResourcePaths(root);
        if (paths != null) {
            for (String path : paths) {
                // The first match in the set's iteration order wins. That order is up to the
                // container, so when several pom.properties exist, which one is chosen is not
                // fixed.
                String pomPath = findPomProperties(path);
                if (pomPath != null) {
                    return pomPath;
                }
            }
        }
        return null;
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}
