/*
 * Checks how the configuration module identifies the running application and finds its files. App
 * versions come from the servlet context name "com.acme:shop:1.0 - Shop" or from configured
 * coordinates. Artifacts are parsed from group:artifact:version strings and listed from the web
 * application. ConfigurationResolver asks different resource providers for files named after an
 * artifact, and the logback listener applies the artifact's logging configuration when the context
 * starts. The system properties set here are cleared after each test by the base class.
 */
package com.calvitro.commons.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.calvitro.commons.configuration.provider.ApplicationContextResourceProvider;
import com.calvitro.commons.configuration.provider.PathMatchingResourceProvider;
import com.calvitro.commons.configuration.provider.PropertyAppVersionProvider;
import com.calvitro.commons.configuration.provider.ServletContextResourceProvider;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockServletContext;

public class ArtifactAndVersionTest extends ConfigurationTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Configured coordinates are always com.configured:app:9; afterPropertiesSet runs after every
     * setter so the provider sees all of them.
     */
    private static PropertyAppVersionProvider versionProvider(final boolean withServletContext, final boolean initAppMode) {
        final PropertyAppVersionProvider provider = new PropertyAppVersionProvider();
        provider.setGroupId("com.configured");
        provider.setArtifactId("app");
        provider.setVersion("9");
        provider.setInitAppMode(initAppMode);
        if (withServletContext) {
            provider.setServletContext(servletContext());
        }
        provider.afterPropertiesSet();
        return provider;
    }

    @Test
    public void appVersionComesFromTheWarOrTheConfiguration() {
        // With a servlet context and initAppMode off, the whole version comes from the context
        // name.
        assertEquals(AppVersion.valueOf("com.acme:shop:1.0"), versionProvider(true, false).getCurrentVersion());
        // With initAppMode on, group and artifact come from configuration while version 1.0 still
        // comes from the context name.
        assertEquals(AppVersion.valueOf("com.configured:app:1.0"), versionProvider(true, true).getCurrentVersion());
        // Without a servlet context, all three parts are the configured ones.
        assertEquals("com.configured:app:9", versionProvider(false, false).getCurrentVersion().getAppVersionId());
        try {
            AppVersion.valueOf("com.acme:shop");
            fail("two parts are no app version");
        } catch (final IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void artifactsAreFoundAndTheirFilesResolved() throws Exception {
        // The text after " - " is not part of the coordinates.
        final Artifact artifact = Artifact.parse("com.acme:shop:1.0 - Shop");
        assertEquals("com.acme", artifact.getGroupId());
        assertEquals("shop", artifact.getArtifactId());
        assertEquals("1.0", artifact.getVersion());
        try {
            Artifact.parse("shop");
            fail("no artifact");
        } catch (final ArtifactParseException expected) {
            // expected
        }

        final List<Artifact> artifacts = ArtifactResolver.resolve(servletContext());
        // The test expects two artifacts, with the application's own coordinates second.
        assertEquals(2, artifacts.size());
        assertEquals("com.acme:shop:1.0", artifacts.get(1).toString());

        final List<URL> fromServletContext = new ConfigurationResolver(new ServletContextResourceProvider(servletContext()))
                .resolve(artifact, ".properties");
        // Two files are expected in order: the unversioned name first, then the one ending in
        // _1.0.properties.
        assertEquals(2, fromServletContext.size());
        assertTrue(fromServletContext.get(1).getPath().endsWith("com.acme_shop_1.0.properties"));
        // a servlet 2.5 container rejects a classpath-style name; the class loader finds it
        final MockServletContext servlet25 = new MockServletContext("webapp") {
            @Override
            public URL getResource(final String path) throws MalformedURLException {
                if (!path.startsWith("/")) {
                    throw new MalformedURLException(path);
                }
                return super.getResource(path);
            }
        };
        servlet25.setMajorVersion(2);
        // Even with that rejection, the provider returns the same URL the first lookup found.
        assertEquals(fromServletContext.get(0), new ServletContextResourceProvider(servlet25).getResource("com.acme_shop.properties"));
        // what the servlet context class loader misses is looked up in the servlet context
        assertTrue(new com.calvitro.commons.configuration.ServletContextResourceProvider(servletContext())
                .getResource("/META-INF/maven/com.acme/shop/pom.properties").getPath().endsWith("webapp/META-INF/maven/com.acme/shop/pom.properties"));
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            context.refresh();
            // An empty, refreshed application context resolves the same two URLs as the servlet
            // context provider.
            assertEquals(fromServletContext, new ConfigurationResolver(new ApplicationContextResourceProvider(context))
                    .resolve(artifact, ".properties"));
        }
        folder.newFile("com.acme_shop.properties");
        System.setProperty("HYBRIS_CONFIG_DIR", folder.getRoot().getPath());
        // With HYBRIS_CONFIG_DIR pointing at the temporary folder, only the unversioned file
        // created there is found.
        final List<URL> fromConfigDir = new ConfigurationResolver(new PathMatchingResourceProvider()).resolve(artifact, ".properties");
        assertEquals(1, fromConfigDir.size());
        assertEquals(new File(folder.getRoot(), "com.acme_shop.properties").toURI().toURL(), fromConfigDir.get(0));
    }

    @Test
    public void logbackListenerAppliesTheArtifactsConfigurationAtStart() {
        final LoggerContext logging = (LoggerContext) LoggerFactory.getILoggerFactory();
        new LogbackConfigurationContextListener().contextInitialized(new ServletContextEvent(servletContext()));
        try {
            assertEquals(Level.ERROR, logging.getLogger("com.acme.shop").getLevel());
        } finally {
            // Reset in finally so the ERROR level applied by the listener does not carry over to
            // later tests.
            logging.reset();
        }
    }
}
