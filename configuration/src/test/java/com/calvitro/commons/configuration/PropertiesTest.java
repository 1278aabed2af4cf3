/*
 * Checks that the configuration module's property sources merge the files named in the class
 * comment with a fixed precedence. HYBRIS_ENV is set to "dev" so that dev-profile.properties is
 * read. HYBRIS_CONFIG_DIR points at a temporary folder holding a generated local.properties. The
 * test covers four Spring entry points: a placeholder configurer, a context initializer that feeds
 * @Value fields, properties factory beans and commons-configuration factory beans. Each test
 * builds and closes its own context, and the base class clears the system properties afterwards.
 */
package com.calvitro.commons.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvitro.commons.configuration.impl.AbsolutePathConfigurationFactoryBean;
import com.calvitro.commons.configuration.impl.AppVersionConfigurationFactoryBean;
import com.calvitro.commons.configuration.impl.EnvironmentConfigurationFactoryBean;
import com.calvitro.commons.configuration.impl.FilePropertiesConfigurationFactoryBean;
import com.calvitro.commons.configuration.provider.PropertyAppVersionProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Test resources: default.properties, local.properties (shop.port, shop.region), local-test.properties
 * (shop.host, shop.region), dev-profile.properties (shop.colour) and the artifact files com.acme_shop.properties
 * (shop.name) and com.acme_shop_1.0.properties (shop.version).
 */
public class PropertiesTest extends ConfigurationTestSupport {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The placeholder expression is passed as a bean property value by name, which needs this
     * setter.
     */
    public static class Holder {
        String values;

        public void setValues(final String values) {
            this.values = values;
        }
    }

    public static class ValueHolder {
        @Value("${shop.name},${shop.port},${shop.host},${shop.colour},${shop.version}")
        String values;
        /**
         * No file sets shop.nothing; the test expects null here rather than a failed refresh.
         */
        @Value("${shop.nothing}")
        String nothing;
    }

    /**
     * Writes local.properties into the temporary folder and points HYBRIS_CONFIG_DIR at it; a
     * second call overwrites the file.
     */
    private void configDir(final String localProperties) throws Exception {
        Files.write(new File(folder.getRoot(), "local.properties").toPath(), localProperties.getBytes("UTF-8"));
        System.setProperty("HYBRIS_CONFIG_DIR", folder.getRoot().getPath());
    }

    @Test
    public void placeholderConfigurerResolvesDefaultsLocalsProfileAndArtifactFiles() {
        System.setProperty("HYBRIS_ENV", "dev");
        try (GenericWebApplicationContext context = new GenericWebApplicationContext(servletContext())) {
            context.registerBean("configurer", ApplicationPropertyPlaceholderConfigurer.class);
            context.registerBean(Holder.class, bd -> bd.getPropertyValues().add("values",
                    "${shop.name},${shop.port},${shop.host},${shop.colour},${shop.version}"));
            context.refresh();

            // Each value comes from a different file: artifact from com.acme_shop.properties, 81
            // from local.properties, testhost from local-test.properties, green from
            // dev-profile.properties and 1.0 from com.acme_shop_1.0.properties.
            assertEquals("artifact,81,testhost,green,1.0", context.getBean(Holder.class).values);
            final PropertyProvider properties = context.getBean(ApplicationPropertyPlaceholderConfigurer.class);
            assertEquals("81", properties.getProperty("shop.port"));
            // The second argument is returned for a key that no file sets.
            assertEquals("fallback", properties.getProperty("shop.missing", "fallback"));
            assertTrue(properties.getPropertyNames().contains("shop.version"));
        }
        // locations given as a bean property are extended with the artifact files too
        try (GenericWebApplicationContext context = new GenericWebApplicationContext(servletContext())) {
            context.registerBean("configurer", ApplicationPropertyPlaceholderConfigurer.class,
                    bd -> bd.getPropertyValues().add("location", "classpath:default.properties"));
            context.refresh();
            final PropertyProvider properties = context.getBean(ApplicationPropertyPlaceholderConfigurer.class);
            assertEquals("artifact", properties.getProperty("shop.name"));
            // With only default.properties as location, the host is defaulthost, because
            // local-test.properties is not read, while shop.name still comes from the artifact
            // file.
            assertEquals("defaulthost", properties.getProperty("shop.host"));
        }
    }

    @Test
    public void propertiesInitializerFillsItsSourceOnFirstUse() throws Exception {
        System.setProperty("HYBRIS_ENV", "dev");
        // The config-dir file sets only the colour. Port 81 and testhost still come from the
        // classpath files, so this file adds to them, and its blue wins over green from the dev
        // profile.
        configDir("shop.colour=blue\n");
        try (AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext()) {
            context.setServletContext(servletContext());
            // Applied before register and refresh so the property source is in place when the
            // @Value fields are injected.
            new PropertiesInitializer().initialize(context);
            context.register(PropertiesInitializer.class, ValueHolder.class);
            context.refresh();

            final ValueHolder holder = context.getBean(ValueHolder.class);
            assertEquals("artifact,81,testhost,blue,1.0", holder.values);
            assertNull(holder.nothing);
        }
    }

    @Test
    public void propertiesFactoryBeansAddTheWebApplicationsArtifactFiles() {
        System.setProperty("HYBRIS_ENV", "dev");
        try (GenericWebApplicationContext context = new GenericWebApplicationContext(servletContext())) {
            context.registerBean("webProperties", WebApplicationPropertiesFactoryBean.class);
            context.registerBean("plainProperties", ApplicationPropertiesFactoryBean.class);
            context.registerBean("locatedProperties", WebApplicationPropertiesFactoryBean.class,
                    bd -> bd.getPropertyValues().add("location", "classpath:default.properties"));
            context.refresh();

            final Properties web = context.getBean("webProperties", Properties.class);
            assertEquals("artifact", web.getProperty("shop.name"));
            assertEquals("1.0", web.getProperty("shop.version"));
            // The web bean adds both artifact files to defaults, locals and profile.
            assertEquals("green", web.getProperty("shop.colour"));
            final Properties plain = context.getBean("plainProperties", Properties.class);
            // The plain bean reads no artifact file, so shop.name keeps the default value while
            // the local host still applies.
            assertEquals("default", plain.getProperty("shop.name"));
            assertEquals("testhost", plain.getProperty("shop.host"));
            final Properties located = context.getBean("locatedProperties", Properties.class);
            assertEquals("artifact", located.getProperty("shop.name"));
            // An explicit location again leaves out the local files but keeps the artifact files.
            assertEquals("defaulthost", located.getProperty("shop.host"));
        }
    }

    @Test
    public void configurationFactoryBeansLoadTheirFiles() throws Exception {
        System.setProperty("HYBRIS_ENV", "dev");
        configDir("shop.colour=blue\n");
        // Lies in the config dir next to local.properties, so only the "*.properties" pattern bean
        // reads it.
        final File stock = new File(folder.getRoot(), "stock.properties");
        Files.write(stock.toPath(), "shop.stock=1\n".getBytes("UTF-8"));
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            // The pattern matches both local.properties and local-test.properties on the
            // classpath.
            context.registerBean("locals", FilePropertiesConfigurationFactoryBean.class,
                    bd -> bd.getPropertyValues().add("fileName", "local*.properties"));
            context.registerBean("environment", EnvironmentConfigurationFactoryBean.class);
            final PropertyAppVersionProvider versionProvider = new PropertyAppVersionProvider();
            versionProvider.setGroupId("com.acme");
            versionProvider.setArtifactId("shop");
            versionProvider.setVersion("1.0");
            versionProvider.afterPropertiesSet();
            context.registerBean("versioned", AppVersionConfigurationFactoryBean.class,
                    bd -> bd.getPropertyValues().add("appVersionProvider", versionProvider));
            // With appendVersion false the unversioned artifact file is read, which sets shop.name
            // rather than shop.version.
            context.registerBean("unversioned", AppVersionConfigurationFactoryBean.class, bd -> bd.getPropertyValues()
                    .add("appVersionProvider", versionProvider).add("appendVersion", false));
            context.registerBean("configDir", AbsolutePathConfigurationFactoryBean.class,
                    bd -> bd.getPropertyValues().add("fileName", "local.properties"));
            // Refresh is expected to succeed; the missing file is expected to fail only when
            // getBean asks for this configuration.
            context.registerBean("missing", AbsolutePathConfigurationFactoryBean.class,
                    bd -> bd.getPropertyValues().add("fileName", "missing.properties").add("ignoreMissing", false));
            final FileChangedReloadingStrategy reloading = new FileChangedReloadingStrategy();
            // A delay of 0 lets every read check the files for changes.
            reloading.setRefreshDelay(0);
            context.registerBean("reloading", AbsolutePathConfigurationFactoryBean.class, bd -> bd.getPropertyValues()
                    .add("fileName", "*.properties").add("reloadingStrategy", reloading));
            context.refresh();

            final Configuration locals = context.getBean("locals", Configuration.class);
            assertEquals("81", locals.getString("shop.port"));
            assertEquals("testhost", locals.getString("shop.host"));
            // set in both files: the earliest file (local-test.properties) wins, as one string
            assertEquals("south", locals.getProperty("shop.region"));
            assertEquals("green", context.getBean("environment", Configuration.class).getString("shop.colour"));
            assertEquals("1.0", context.getBean("versioned", Configuration.class).getString("shop.version"));
            assertEquals("artifact", context.getBean("unversioned", Configuration.class).getString("shop.name"));
            // Reads local.properties from the config dir, so the colour is the blue written by
            // configDir.
            assertEquals("blue", context.getBean("configDir", Configuration.class).getString("shop.colour"));
            // every file of the pattern is reloaded once it changes
            final Configuration reloaded = context.getBean("reloading", Configuration.class);
            assertEquals("blue", reloaded.getString("shop.colour"));
            configDir("shop.colour=yellow\n");
            Files.write(stock.toPath(), "shop.stock=2\n".getBytes("UTF-8"));
            for (final File file : folder.getRoot().listFiles()) {
                // Moving every modification time well ahead makes the rewrites count as changes
                // even when they land within the file system's timestamp resolution.
                file.setLastModified(System.currentTimeMillis() + 10000);
            }
            Thread.sleep(5); // the strategy looks at a file at most once a millisecond
            assertEquals("yellow", reloaded.getString("shop.colour"));
            // The second file of the pattern is reloaded as well, not only local.properties.
            assertEquals("2", reloaded.getString("shop.stock"));
            try {
                // Fetching the configuration for the absent file should throw, since ignoreMissing
                // is false.
                context.getBean("missing", Configuration.class);
                fail("a missing file must fail when not ignored");
            } catch (final org.springframework.beans.factory.BeanCreationException expected) {
                // expected
            }
        }
    }
}
