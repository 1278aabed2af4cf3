/*
 * Supplies Spring with one shared Metrics MetricRegistry, built once in the constructor and
 * optionally pre-filled with JVM gauges for garbage collection, memory, thread states and
 * file-descriptor usage. getObject hands back that same instance each time, and isSingleton
 * reports true so the container keeps it.
 */
package com.calvitro.commons.monitoring;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.jvm.FileDescriptorRatioGauge;
import com.codahale.metrics.jvm.GarbageCollectorMetricSet;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;
import com.codahale.metrics.jvm.ThreadStatesGaugeSet;

import org.springframework.beans.factory.FactoryBean;

public class MetricRegistryFactory implements FactoryBean<MetricRegistry> {
    private MetricRegistry registry;

    /**
     * When monitorJvm is false the registry starts empty; when true, the three metric sets
     * register under their own names and the file-descriptor ratio gauge under the dotted name
     * jvm.fd.usage.
     */
    public MetricRegistryFactory(boolean monitorJvm) {
        this.registry = new MetricRegistry();
        if (monitorJvm) {
            registry.registerAll(new GarbageCollectorMetricSet());
            registry.registerAll(new MemoryUsageGaugeSet());
            registry.registerAll(new ThreadStatesGaugeSet());
            registry.register(MetricRegistry.name("jvm", "fd", "usage"), new FileDescriptorRatioGauge());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    @Override
    public MetricRegistry getObject() throws Exception {
        // Returns the instance made in the constructor, never a new one, so every caller shares
        // the same registry and its metrics.
        return registry;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    @Override
    public Class<?> getObjectType() {
        return MetricRegistry.class;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    @Override
    public boolean isSingleton() {
        return true;
    }
}
