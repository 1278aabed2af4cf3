/*
 * Runs each of the six report goals as Maven would: parameters are injected, execute renders the
 * page through a real site renderer, and the HTML is read back. A shop project with a comment, a
 * highlighted key and an HTML value, two compile dependencies (a classes folder and a jar) and one
 * test dependency shows which keys each report shows. The aggregate reports run on a pom parent
 * with two reactor modules, and on a jar project, where they write nothing.
 */
package com.calvitro.commons.plugin.propertyreport;

import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.artifact;
import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.inject;
import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.project;
import static com.calvitro.commons.plugin.propertyreport.PluginTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvitro.commons.plugin.propertyreport.reports.AbstractPropertiesMavenReport;
import com.calvitro.commons.plugin.propertyreport.reports.AggregatePropertiesRawMavenReport;
import com.calvitro.commons.plugin.propertyreport.reports.AggregatePropertiesTableMavenReport;
import com.calvitro.commons.plugin.propertyreport.reports.DependencyPropertiesRawMavenReport;
import com.calvitro.commons.plugin.propertyreport.reports.DependencyPropertiesTableMavenReport;
import com.calvitro.commons.plugin.propertyreport.reports.ProjectPropertiesRawMavenReport;
import com.calvitro.commons.plugin.propertyreport.reports.ProjectPropertiesTableMavenReport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.maven.doxia.siterenderer.Renderer;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.DefaultPlexusContainer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each report goal runs as Maven runs it on its own: parameters injected, the page rendered by the
 * site renderer into the output directory.
 */
public class PropertyReportsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call gets a new output folder and returns the page text, or null when the report wrote
     * no page.
     */
    private String run(final AbstractPropertiesMavenReport report, final MavenProject project, final Object reactor)
            throws Exception {
        final File site = folder.newFolder();
        inject(report, "project", project);
        inject(report, "outputDirectory", site);
        // A real renderer looked up from a Plexus container, so the page is produced as it is in a
        // site build.
        inject(report, "siteRenderer", new DefaultPlexusContainer().lookup(Renderer.class));
        if (reactor != null) {
            // Only the aggregate reports are given reactor projects.
            inject(report, "reactorProjects", reactor);
        }
        report.execute();
        final File page = new File(site, report.getOutputName() + ".html");
        return page.exists() ? new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void theSixReportGoalsWriteTheirPages() throws Exception {
        final File shopDir = folder.newFolder("shop");
        // The comment line above shop.port should appear as its description, and the banner value
        // holds HTML to test escaping.
        write(new File(shopDir, "src/main/resources/default.properties"),
                "# Port of the shop\n# @highlight\nshop.port=8080\nshop.banner=<b>sale</b>\n");
        final File catalogClasses = folder.newFolder("catalog-classes");
        write(new File(catalogClasses, "default.properties"), "catalog.size=10\n");
        final File fixturesClasses = folder.newFolder("fixtures-classes");
        write(new File(fixturesClasses, "default.properties"), "fixtures.key=1\n");
        // Payment is a real jar, so reading default.properties from a jar is covered as well as
        // reading from a folder.
        final File paymentJar = folder.newFile("payment.jar");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(paymentJar))) {
            jar.putNextEntry(new JarEntry("default.properties"));
            jar.write("payment.fee=2\n".getBytes(StandardCharsets.UTF_8));
        }
        final MavenProject shop = project(shopDir, "shop", "jar");
        // Fixtures has test scope and must be left out of the dependency reports.
        shop.setArtifacts(new HashSet<>(Arrays.asList(artifact("catalog", "jar", "compile", catalogClasses),
                artifact("payment", "jar", "compile", paymentJar), artifact("fixtures", "jar", "test", fixturesClasses))));

        for (final AbstractPropertiesMavenReport report : Arrays.asList(new ProjectPropertiesRawMavenReport(),
                new ProjectPropertiesTableMavenReport())) {
            final String page = run(report, shop, null);
            assertTrue(page, page.contains("shop.port") && page.contains("Port of the shop"));
            // The HTML in the value appears escaped, not as markup.
            assertTrue(page, page.contains("&lt;b&gt;sale&lt;/b&gt;") && !page.contains("<b>sale"));
            // Project reports show only the project's own keys.
            assertFalse(page, page.contains("catalog.size"));
        }
        for (final AbstractPropertiesMavenReport report : Arrays.asList(new DependencyPropertiesRawMavenReport(),
                new DependencyPropertiesTableMavenReport())) {
            final String page = run(report, shop, null);
            // Dependency reports show shop's keys along with those of its folder and jar compile
            // dependencies.
            assertTrue(page, page.contains("shop.port") && page.contains("catalog.size") && page.contains("payment.fee"));
            assertFalse(page, page.contains("fixtures.key"));
        }

        final File billingDir = folder.newFolder("billing");
        write(new File(billingDir, "src/main/resources/default.properties"), "billing.currency=EUR\n");
        // Pom packaging marks the parent as the aggregating project.
        final MavenProject parent = project(folder.newFolder("parent"), "parent", "pom");
        for (final AbstractPropertiesMavenReport report : Arrays.asList(new AggregatePropertiesRawMavenReport(),
                new AggregatePropertiesTableMavenReport())) {
            // The reactor holds shop and billing, so the aggregate page lists keys from both
            // modules.
            final String page = run(report, parent, Arrays.asList(shop, project(billingDir, "billing", "jar")));
            assertTrue(page, page.contains("shop.port") && page.contains("billing.currency"));
            // aggregate reports are only for the pom project that aggregates the modules
            assertEquals(null, run(report, shop, Arrays.asList(shop)));
        }
    }
}
