/*
 * Counts events for one identifier while also routing each event to a named child metric, so
 * composites can nest into a tree. The own SimpleMetric records every increment, and a private
 * Counter maps child ids to the metrics given at construction. Arguments act as a path: the first
 * names a child and the rest go on to it.
 */
package com.calvitro.commons.monitoring.collector.metrics;

import com.calvitro.commons.monitoring.collector.Counter;
import com.calvitro.commons.monitoring.collector.Metric;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeMetric extends AbstractMetric {

    private static final Logger LOG = LoggerFactory.getLogger(CompositeMetric.class);

    private final Counter counter;
    private final Metric ownMetric;

    public CompositeMetric(final String identifier, final List<Metric> metrics) {
        super(identifier);
        this.ownMetric = new SimpleMetric(identifier);
        this.counter = new Counter();
        counter.setMetrics(metrics);
    }

    @Override
    public void increment(final String... args) {
        // The own total rises on every call, even when args[0] names no configured child.
        ownMetric.increment();
        if (args.length == 0) {
            // With no arguments every child is incremented with no arguments, so nested composites
            // in turn increment all of their children.
            counter.incrementAll();
        } else {
            // Example: args {"a","b"} increments child a with {"b"}, and args {"a"} passes child a
            // an empty array.
            final String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
            counter.increment(args[0], subArgs);
        }
    }

    @Override
    public long getValue(final String... args) {
        if (args.length == 0) {
            // This is the count of increments on this composite, not the sum of its children.
            return ownMetric.getValue(args);
        }
        final String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
        Metric metric = counter.getMetric(args[0]);
        if (metric != null) {
            return metric.getValue(subArgs);
        }
        LOG.warn("There is no metric configured with this metric id: " + args[0]);
    	return 0;
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[id='" + getId() + "'description='" + getDescription() 
        		+ "' ownMetric='" + ownMetric + "', counter='" + counter + "']";
    }
    

}
