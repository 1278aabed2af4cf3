/*
 * Starts one Spring context from monitoring-test-context.xml for the whole class and closes it
 * afterwards. The tests cover per-tenant counting in MetricCollector with counters from
 * CounterFactory, JMX exposure of registry metrics and properties in the calvitro.test domain, and
 * TenantContextHelper running callbacks as each tenant. Both collector tests use the same
 * collector bean, so each ends with removeAllMetrics to keep its counts from leaking into the
 * other.
 */
package com.calvitro.commons.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.calvitro.commons.monitoring.collector.CounterFactory;
import com.calvitro.commons.monitoring.collector.MetricCollector;
import com.calvitro.commons.monitoring.helper.TenantContextHelper;
import com.calvitro.commons.monitoring.jmx.DefaultMBeanNamingStrategy;
import com.calvitro.commons.monitoring.jmx.JmxReporterFactory;
import com.calvitro.commons.tenant.TenantContextService;
import com.codahale.metrics.MetricRegistry;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MonitoringTest {

    private static ClassPathXmlApplicationContext spring;

    @BeforeClass
    public static void startContext() {
        spring = new ClassPathXmlApplicationContext("monitoring-test-context.xml");
    }

    @AfterClass
    public static void closeContext() {
        spring.close();
    }

    @Test
    public void collectorCountsPerTenantWithCountersFromTheLookupMethod() {
        final CounterFactory factory = spring.getBean(CounterFactory.class);
        // Each create call returns a new counter, so counters are not shared between metrics.
        assertNotSame(factory.create(), factory.create());

        final MetricCollector collector = spring.getBean(MetricCollector.class);
        collector.increment("tenant1", "requests");
        collector.increment("tenant1", "requests");
        collector.increment("tenant2", "requests");
        // Incrementing "calls" with child names makes it a composite with children get and post.
        collector.increment("tenant1", "calls", "get");
        collector.increment("tenant1", "calls", "post");
        collector.increment("tenant1", "calls");
        collector.increment("tenant2", "lastMinute");

        assertEquals(2, collector.getMetric("tenant1", "requests"));
        // "calls" reads 3, one for each increment on it; get reads 2 from its own increment plus
        // the childless one.
        assertEquals(3, collector.getMetric("tenant1", "calls"));
        assertEquals(2, collector.getMetric("tenant1", "calls", "get"));
        // a composite incremented without a child increments all of its children
        assertEquals(2, collector.getMetric("tenant1", "calls", "post"));
        assertEquals(1, collector.getMetric("tenant2", "lastMinute"));
        // A metric never incremented for a tenant reads 0 instead of failing.
        assertEquals(0, collector.getMetric("tenant1", "lastMinute"));
        // 2 from tenant1 plus 1 from tenant2.
        assertEquals(3, collector.getMetricValueOverAllTenants("requests"));
        final Map<String, Long> perTenant = new HashMap<>();
        perTenant.put("tenant1", 2L);
        perTenant.put("tenant2", 1L);
        assertEquals(perTenant, collector.getMetricForAllTenants("requests"));
        // a tenant whose metric was removed counts 0 in the all-tenant queries
        collector.removeMetricOfTenant("tenant2", "requests");
        // After removal, tenant2 adds 0, so the total is 2 + 0 = 2.
        assertEquals(2, collector.getMetricValueOverAllTenants("requests"));
        perTenant.put("tenant2", 0L);
        assertEquals(perTenant, collector.getMetricForAllTenants("requests"));
        // Cleared because the helper test counts "requests" on the same collector bean.
        collector.removeAllMetrics();
    }

    @Test
    public void metricsAndPropertiesAppearAsMBeansInTheChosenDomain() throws Exception {
        // The registry's "orders" counter shows up as calvitro.test:name=orders, with Count 5.
        spring.getBean(MetricRegistry.class).counter("orders").inc(5);
        final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        assertEquals(5L, server.getAttribute(new ObjectName("calvitro.test:name=orders"), "Count"));
        // The registry also holds a metric under jvm.fd.usage, which is registered in the same
        // domain.
        assertFalse(server.queryNames(new ObjectName("calvitro.test:name=jvm.fd.usage"), null).isEmpty());

        final ObjectName properties = new ObjectName("calvitro.test:name=SystemProperties");
        assertEquals("127.0.0.1", server.getAttribute(properties, "shop.host"));
        // The SystemProperties MBean has exactly two attributes, shop.host among them.
        assertEquals(2, server.getMBeanInfo(properties).getAttributes().length);

        // a naming strategy without a domain keeps the reporter's default one; destroy unregisters
        final JmxReporterFactory reporter = new JmxReporterFactory();
        final MetricRegistry registry = new MetricRegistry();
        reporter.setMetricRegistry(registry);
        reporter.setNamingStrategy(new DefaultMBeanNamingStrategy());
        // Starts the reporter; the counter created afterwards is still registered, as the next
        // assertion shows.
        reporter.afterPropertiesSet();
        registry.counter("undomained").inc();
        final ObjectName undomained = new ObjectName("metrics:name=undomained");
        assertTrue(server.isRegistered(undomained));
        // destroy removes the MBeans the reporter registered.
        reporter.destroy();
        assertFalse(server.isRegistered(undomained));
    }

    @Test
    public void helperRunsTheCallbackInsideEachTenantsContext() {
        final MetricCollector collector = spring.getBean(MetricCollector.class);
        collector.increment("a", "requests");
        collector.increment("b", "requests");
        collector.increment("b", "requests");
        collector.increment("b", "requests");
        final TenantContextService tenants = spring.getBean(TenantContextService.class);
        final TenantContextHelper helper = spring.getBean(TenantContextHelper.class);

        // Sum: "a" has 1 and "b" has 3, giving 4.
        assertEquals(4L, helper.getSumForTenants(() -> collector.getMetric(tenants.getCurrentTenant(), "requests"),
                Arrays.asList("a", "b")));
        // Average: 4 over 2 tenants is 2.
        assertEquals(Long.valueOf(2L), helper.getAverageForTenants(
                () -> collector.getMetric(tenants.getCurrentTenant(), "requests"), Arrays.asList("a", "b")));
        assertEquals(Long.valueOf(3L), helper.getMaxForTenants(
                () -> collector.getMetric(tenants.getCurrentTenant(), "requests"), Arrays.asList("a", "b")));
        // The callback sees "b" as the current tenant and returns it.
        assertEquals("b", helper.getForTenant(tenants::getCurrentTenant, "b"));
        // Maps from each tenant are summed key by key: requests is 1 + 3 = 4.
        final Map<String, Long> summed = helper.getSumPerTenant(() -> {
            final Map<String, Long> values = new HashMap<>();
            values.put("requests", collector.getMetric(tenants.getCurrentTenant(), "requests"));
            return values;
        }, Arrays.asList("a", "b"));
        assertEquals(Long.valueOf(4L), summed.get("requests"));
        // No current tenant is left set once the helper calls return.
        assertFalse(tenants.isCurrentTenantSet());
        collector.removeAllMetrics();
    }
}
