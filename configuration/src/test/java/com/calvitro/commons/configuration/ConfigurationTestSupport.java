package com.calvitro.commons.configuration;

import org.junit.After;
import org.springframework.mock.web.MockServletContext;

/**
 * A web application named after the artifact com.acme:shop:1.0, whose pom.properties names the
 * same artifact; the system properties a test sets are cleared after it.
 */
public abstract class ConfigurationTestSupport {

    protected static MockServletContext servletContext() {
        final MockServletContext servletContext = new MockServletContext("webapp");
        // The artifact coordinates are read from this name in "group:artifact:version - title"
        // form.
        servletContext.setServletContextName("com.acme:shop:1.0 - Shop");
        return servletContext;
    }

    @After
    public void clearSystemProperties() {
        // System properties are process-wide; left set they would change the lookups of later
        // tests.
        System.clearProperty("HYBRIS_ENV");
        System.clearProperty("HYBRIS_CONFIG_DIR");
    }
}
