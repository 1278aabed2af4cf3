package com.calvitro.commons.monitoring.collector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counter class collects different metrics.
 */
public class Counter {

    /**
     * Counter is not thread-safe: setMetrics replaces the map wholesale and removeMetric mutates a
     * plain HashMap.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Counter.class);

    /** Map of metric instances matching metricId. */
    private Map<String, Metric> metrics;

    /**
     * Increment metric with given metric id by one.
     *
     * @param metricId
     *            metric type as String.
     * @param args
     *            Arguments for incrementation.
     */
    public void increment(final String metricId, final String... args) {
        // A null id is ignored silently, while an unknown id only logs a warning; neither throws.
        if (metricId == null) {
            return;
        }

        final Metric metric = getMetric(metricId);
        if (metric != null) {
            metric.increment(args);
        } else {
            LOG.warn("There is no metric configured with this metric id: " + metricId);
        }
    }

    /**
     * Increments all configured metrics.
     */
    public void incrementAll() {
        // Calls increment with no arguments, so a composite metric among these increments its own
        // count and all of its children.
        for (final Metric metric : metrics.values()) {
            metric.increment();
        }
    }

    /**
     * Get metric with given name.
     *
     * @param metricId
     *            metric type as String.
     * @return metric instance.
     */
    public Metric getMetric(final String metricId) {
        return metrics.get(metricId);
    }

    /**
     * Configure this class with a list of metrics.
     *
     * @param metricList
     *            of suported metrics of this class.
     */
    public void setMetrics(final List<Metric> metricList) {
        // Builds a fresh map and swaps it in, so readers never see a half-filled map. A duplicate
        // id keeps the last metric in the list.
        final Map<String, Metric> newMetrics = new HashMap<>();
        for (final Metric metric : metricList) {
            newMetrics.put(metric.getId(), metric);
        }
        this.metrics = newMetrics;
    }

    /**
     * Removes metric with given name from counter.
     *
     * @param metricId
     *            Metric name.
     */
    public void removeMetric(final String metricId) {
        metrics.remove(metricId);
    }

}
