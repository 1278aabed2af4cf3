package com.calvitro.commons.monitoring.collector;

/**
 * Basic metric interface.
 */
public interface Metric {

    /**
     * return metric identifier.
     *
     * @return metric identifier
     */
    String getId();

    /**
     * Increment generic metric.
     *
     * @param args
     *            Argument for underlying metric
     */
    void increment(String... args);

    /**
     * get actual generic metric value.
     *
     * @param args
     *            Argument for underlying metric
     * @return metric value as long
     */
    long getValue(String... args);

    /**
     * Description of the metric.
     *
     * @return metric description
     */
    String getDescription();

}
