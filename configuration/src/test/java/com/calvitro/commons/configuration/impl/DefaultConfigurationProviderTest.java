/*
 * Tests DefaultConfigurationProvider over an Apache Commons PropertiesConfiguration. Typed getters
 * parse the stored strings, defaults and optional getters cover missing keys, and bad types or
 * missing keys raise the library's own exceptions. A second test stacks two providers behind
 * BasicConfigurationProviderListAdapter with a per-key time-based reloading strategy. It checks
 * that a cached value stays stale until the refresh delay has passed. It then reads the same
 * source through ConfigurationPropertiesAdapter.
 */
package com.calvitro.commons.configuration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.calvitro.commons.configuration.BasicConfigurationProvider;
import com.calvitro.commons.configuration.PropertyNotFoundException;
import com.calvitro.commons.configuration.ValueWrongTypeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.Test;

public class DefaultConfigurationProviderTest {

    /**
     * Built fresh on each call so every test changes only its own copy; all values are stored as
     * strings, so "81" must serve both getInteger and getLong through parsing.
     */
    private static PropertiesConfiguration configuration() {
        final PropertiesConfiguration configuration = new PropertiesConfiguration();
        configuration.setProperty("port", "81");
        configuration.setProperty("ratio", "0.5");
        configuration.setProperty("enabled", "true");
        configuration.setProperty("name", "shop");
        return configuration;
    }

    @Test
    public void typedGettersDefaultsOptionalsAndErrors() throws Exception {
        final DefaultConfigurationProvider provider = new DefaultConfigurationProvider(configuration());
        assertEquals(Integer.valueOf(81), provider.getInteger("port"));
        assertEquals(Long.valueOf(81), provider.getLong("port"));
        assertEquals(Double.valueOf(0.5), provider.getDouble("ratio"));
        assertEquals(Float.valueOf(0.5f), provider.getFloat("ratio"));
        assertEquals(Boolean.TRUE, provider.getBoolean("enabled"));
        assertEquals("shop", provider.getString("name"));
        // With a default, a missing key yields the default instead of throwing, while the Optional
        // getters below yield null for the same key.
        assertEquals(7, provider.getInteger("missing", 7));
        assertEquals("other", provider.getValue("missing", "other"));
        assertNull(provider.getIntegerOptional("missing"));
        assertNull(provider.getValueOptional("missing"));

        try {
            // "shop" is no number, so the provider is expected to report ValueWrongTypeException
            // rather than let a parse error escape.
            provider.getInteger("name");
            fail("a name is no integer");
        } catch (final ValueWrongTypeException expected) {
            // expected
        }
        try {
            provider.getLong("missing");
            fail("a missing key must be reported");
        } catch (final PropertyNotFoundException expected) {
            // expected
        }
        try {
            provider.getString("missing");
            fail("a missing key must be reported");
        } catch (final PropertyNotFoundException expected) {
            // expected
        }

        // An Integer written through setValue reads back through getInteger, while a List value is
        // refused with IllegalArgumentException.
        provider.setValue("count", 3);
        assertEquals(Integer.valueOf(3), provider.getInteger("count"));
        try {
            provider.setValue("list", Collections.emptyList());
            fail("unsupported value type");
        } catch (final IllegalArgumentException expected) {
            // expected
        }
        // After clearValue the key counts as missing, so the optional getter returns null instead
        // of throwing.
        provider.clearValue("count");
        assertNull(provider.getIntegerOptional("count"));
    }

    @Test
    public void cachedValuesReloadPerKeyAfterTheRefreshDelay() throws Exception {
        final PropertiesConfiguration source = configuration();
        final TimeBasedPerKeyReloadingStrategy strategy = new TimeBasedPerKeyReloadingStrategy();
        // The 200 ms delay must stay below the 250 ms sleep further down, or the reload would not
        // yet be due.
        strategy.setRefreshDelay(200);
        final PropertiesConfiguration second = new PropertiesConfiguration();
        second.setProperty("name", "outlet");
        second.setProperty("region", "north");
        // "name" exists in both providers and the assertions expect the first-listed one ("shop",
        // not "outlet"), while "region" exists only in the second.
        final Configuration cached = new BasicConfigurationProviderListAdapter(
                Arrays.<BasicConfigurationProvider> asList(new DefaultConfigurationProvider(source),
                        new DefaultConfigurationProvider(second)), strategy)
                .getObject();
        assertEquals("shop", cached.getString("name"));
        assertEquals("north", cached.getString("region"));

        source.setProperty("name", "market");
        // The source now holds "market", but the cached value is still inside its refresh delay.
        assertEquals("shop", cached.getString("name"));
        Thread.sleep(250);
        // After 250 ms the expired key is read again from the providers and "region" still
        // resolves through the second one.
        assertEquals("market", cached.getString("name"));
        assertEquals("north", cached.getString("region"));

        // The adapter reads the source directly, so it sees "market" at once and keeps "port" as
        // the string "81".
        final ConfigurationPropertiesAdapter adapter = new ConfigurationPropertiesAdapter();
        adapter.setConfiguration(source);
        final Properties properties = adapter.getObject();
        assertEquals("market", properties.getProperty("name"));
        assertEquals("81", properties.getProperty("port"));
    }
}
