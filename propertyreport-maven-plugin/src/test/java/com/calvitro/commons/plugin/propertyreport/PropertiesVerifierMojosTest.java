/*
 * Runs DefaultsVerifierMojo and TemplateVerifierMojo on a shop project whose catalog dependency is
 * a classes folder. Each test rewrites shop's files, then executes fresh mojos with project and
 * optional excludeProperties injected, expecting a MojoExecutionException when verification fails.
 */
package com.calvitro.commons.plugin.propertyreport;

import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.artifact;
import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.inject;
import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.project;
import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.write;
import static org.junit.Assert.fail;

import com.calvitro.commons.plugin.propertyreport.mojos.DefaultsVerifierMojo;
import com.calvitro.commons.plugin.propertyreport.mojos.TemplateVerifierMojo;

import java.io.File;
import java.util.Collections;

import org.apache.maven.plugin.Mojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesVerifierMojosTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File shopDir;
    private MavenProject shop;

    /**
     * Rebuilt for each test: shop defines shop.host and a highlighted shop.port, and catalog
     * defines catalog.size.
     */
    @Before
    public void setUp() throws Exception {
        shopDir = folder.newFolder("shop");
        write(new File(shopDir, "src/main/resources/default.properties"),
                "shop.host=127.0.0.1\n# @highlight\nshop.port=8080\n");
        final File catalogClasses = folder.newFolder("catalog-classes");
        write(new File(catalogClasses, "default.properties"), "catalog.size=10\n");
        shop = project(shopDir, "shop", "jar");
        shop.setArtifacts(Collections.singleton(artifact("catalog", "jar", "compile", catalogClasses)));
    }

    /**
     * A null exclude leaves excludeProperties at whatever value the mojo starts with.
     */
    private static <M extends Mojo> M mojo(final M mojo, final MavenProject project, final String exclude) throws Exception {
        inject(mojo, "project", project);
        if (exclude != null) {
            inject(mojo, "excludeProperties", exclude);
        }
        return mojo;
    }

    /**
     * Passes only when execute throws MojoExecutionException.
     */
    private static void assertFails(final Mojo mojo) throws Exception {
        try {
            mojo.execute();
            fail("verification must fail");
        } catch (final MojoExecutionException expected) {
            // expected
        }
    }

    @Test
    public void defaultsVerifierFailsOnAKeyADependencyAlreadyDefines() throws Exception {
        // Shop and catalog share no keys, so this run passes.
        mojo(new DefaultsVerifierMojo(), shop, null).execute();

        // Shop now redefines catalog.size, a key its dependency already holds, which must fail.
        write(new File(shopDir, "src/main/resources/default.properties"), "catalog.size=20\n");
        assertFails(mojo(new DefaultsVerifierMojo(), shop, null));
    }

    @Test
    public void templateVerifierFailsOnUndefinedAndMissingHighlightedKeys() throws Exception {
        final File template = new File(shopDir, "src/main/resources/template/shop.properties");
        // shop.port comes from shop and catalog.size from the dependency, so every template key is
        // defined.
        write(template, "shop.port=80\ncatalog.size=5\n");
        mojo(new TemplateVerifierMojo(), shop, null).execute();

        write(template, "shop.port=80\nshop.colour=blue\n");
        // shop.colour is defined nowhere; the next run passes with shop.col excluded, although
        // that is only the start of the key.
        assertFails(mojo(new TemplateVerifierMojo(), shop, null));
        mojo(new TemplateVerifierMojo(), shop, "shop.col").execute();

        // The template leaves out the highlighted shop.port, which fails even with shop.host
        // excluded; excluding shop.port lets the run pass.
        write(template, "shop.host=localhost\n");
        assertFails(mojo(new TemplateVerifierMojo(), shop, ",shop.host"));
        mojo(new TemplateVerifierMojo(), shop, "shop.port").execute();
    }
}
