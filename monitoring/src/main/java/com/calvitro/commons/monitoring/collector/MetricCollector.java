package com.calvitro.commons.monitoring.collector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MetricCollector class maintains a {@link Counter} instance for each tenant and provides a method to change metrics and
 * the retrieval of metrics.
 */
public class MetricCollector {

    private static final Logger LOG = LoggerFactory.getLogger(MetricCollector.class);

    /** {@link CounterFactory} instance used for creation of a new {@link Counter} instance. */
    private CounterFactory counterFactory;
    /**
     * One Counter per tenant, created lazily on first increment or initializeTenant and kept until
     * explicitly removed.
     */
    private final Map<String, Counter> counters = new ConcurrentHashMap<>();

    /**
     * Increment metric of given type for given tenant by one.
     *
     * @param tenant
     *            tenant id
     * @param metric
     *            metric type
     * @param args
     *            Arguments for incrementation. String[] should only be nonempty if a composite metric is used in the
     *            correct order
     */
    public void increment(final String tenant, final String metric, final String... args) {
        // Blank tenant or metric id only logs a warning, so no counter is created for such calls.
        if (StringUtils.isNotBlank(tenant) && StringUtils.isNotBlank(metric)) {
            final Counter tenantCounter = getOrCreateCounter(tenant);
            tenantCounter.increment(metric, args);

        } else {
            LOG.warn("Metric collector called by empty parameters tenant: " + tenant + " Metric id:" + metric);
        }
    }

    private Counter getOrCreateCounter(final String tenant) {
        Counter tenantCounter = counters.get(tenant);
        // Double-checked creation: the lock is taken only when the tenant is missing, and the
        // second get under the lock stops two threads from both creating and overwriting each
        // other's counter.
        if (tenantCounter == null) {
            // there is no counter for the tenant so create one!
            synchronized (counters) {
                tenantCounter = counters.get(tenant);
                if (tenantCounter == null) {
                    // Requires setCounterFactory to have been called; with no factory this throws
                    // a NullPointerException on the first new tenant.
                    tenantCounter = counterFactory.create();
                    counters.put(tenant, tenantCounter);
                }
            }
        }
        return tenantCounter;
    }

    /**
     * Returns values of given metric. Composite metrics need String[] to be nonempty in the correct order.
     *
     * @param tenantId
     *            Tenant id
     * @param metricId
     *            metric type
     * @param args
     *            using composite metrics need String[] to be nonempty in the correct order
     * @return metric value
     */
    public long getMetric(final String tenantId, final String metricId, final String... args) {
        final Counter counter = counters.get(tenantId);
        // An unknown tenant or metric reads as 0 rather than failing, so callers cannot tell
        // "absent" from "never incremented".
        if (counter != null && counter.getMetric(metricId) != null) {
            return counter.getMetric(metricId).getValue(args);
        }
        return 0L;
    }

    /**
     * Removes all metrics associated to the given tenant.
     *
     * @param tenant
     *            tracked tenant
     */
    public void removeAllMetricsOfTenant(final String tenant) {
        // Removal is not synchronized with getOrCreateCounter, so a concurrent increment can
        // recreate the tenant's counter right after removal.
        counters.remove(tenant);
    }

    /**
     * Removes metric of given tenant.
     *
     * @param tenant
     *            tenant id
     * @param metricId
     *            Metric id
     */
    public void removeMetricOfTenant(final String tenant, final String metricId) {
        final Counter counter = counters.get(tenant);
        if (counter != null) {
            counter.removeMetric(metricId);
        }
    }

    /**
     * Removes all metrics for all tenants.
     */
    public void removeAllMetrics() {
        counters.clear();
    }

    /**
     * Obtain the current value for the given metric over all tenants. Returns a map tenantId to metric.
     *
     * @param metricId
     *            metric to be returned for all tenants
     * @param args
     *            using composite metrics need String[] to be nonempty in the correct order
     * @return map with tenant id as key and metric value as value
     */
    public Map<String, Long> getMetricForAllTenants(final String metricId, final String... args) {
        final Map<String, Long> result = new HashMap<>();
        for (final Map.Entry<String, Counter> entry : counters.entrySet()) {
            // As in getMetric, a tenant whose counter lacks the metric reads as 0.
            result.put(entry.getKey(), getMetric(entry.getKey(), metricId, args));
        }
        return result;
    }

    /**
     * initializes the counter for a tenant
     *
     * @param tenantId
     */
    public void initializeTenant(final String tenantId) {
        // Lets a tenant appear in the all-tenant queries with zero values before its first
        // increment.
        getOrCreateCounter(tenantId);
    }

    /**
     * Obtain the sum of the current value for the given metric over all tenants.
     *
     * @param metricId
     *            metric to be summed over all tenants
     * @param args
     *            using composite metrics need String[] to be nonempty in the correct order
     */
    public long getMetricValueOverAllTenants(final String metricId, final String... args) {
        long result = 0;
        for (final String tenant : counters.keySet()) {
            // As in getMetric, a tenant whose counter lacks metricId adds 0. The sum may overflow
            // silently.
            result += getMetric(tenant, metricId, args);
        }
        return result;
    }

    /**
     * Set CounterFactory instance used by MetricCollector to create a new {@link Counter} instance for a new tenant.
     *
     * @param counterFactory
     *            {@link CounterFactory} instance.
     */
    public void setCounterFactory(final CounterFactory counterFactory) {
        this.counterFactory = counterFactory;
    }
}
