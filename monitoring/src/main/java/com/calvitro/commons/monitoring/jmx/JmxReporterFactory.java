package com.calvitro.commons.monitoring.jmx;

import com.codahale.metrics.JmxReporter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.ObjectNameFactory;

import javax.management.MBeanServer;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.jmx.export.MBeanExporter;
import org.springframework.util.StringUtils;

/**
 * {@link org.springframework.beans.factory.FactoryBean} for {@link com.codahale.metrics.JmxReporter}.
 */
public class JmxReporterFactory extends AbstractFactoryBean<JmxReporter> {

    private ObjectNameFactory onFactory;

    private MBeanExporter mBeanExporter;

    private MetricRegistry metricRegistry;

    private JmxReporter.Builder builder;

    private DefaultMBeanNamingStrategy namingStrategy;

    @Override
    public Class<?> getObjectType() {
        return JmxReporter.class;
    }

    @Override
    protected JmxReporter createInstance() throws Exception {
        // The domain is applied on every creation. A null or blank domain from the naming strategy
        // keeps the builder's default domain.
        if (namingStrategy != null && StringUtils.hasText(namingStrategy.getDomain())) {
            // Set the JMX domain provided by the naming strategy.
            builder.inDomain(namingStrategy.getDomain());
        }

        if (onFactory != null) {
            // Sets the name factory to use.
            builder = builder.createsObjectNamesWith(onFactory);
        }

        // getmBeanServer dereferences mBeanExporter, so the null check must stay first. Without an
        // exporter server, the builder's own default server is used.
        if (mBeanExporter != null && getmBeanServer() != null) {
            // Register mbeans with the server of the MBeanExporter.
            builder = builder.registerWith(getmBeanServer());
        }

        // The reporter starts registering metric MBeans as soon as it is built. Because the bean
        // is a singleton, this happens once.
        final JmxReporter reporter = builder.build();

        // Start the reporter.
        reporter.start();

        return reporter;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected void destroyInstance(final JmxReporter instance) {
        // Stopping unregisters the registry listener and the metric MBeans when the context closes.
        instance.stop();
    }

    @Required
    public void setMetricRegistry(final MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    public void setmBeanExporter(final MBeanExporter mBeanExporter) {
        this.mBeanExporter = mBeanExporter;
    }

    public void setOnFactory(final ObjectNameFactory onFactory) {
        this.onFactory = onFactory;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The builder is created here, after all setters have run, because createInstance uses it
        // and super.afterPropertiesSet triggers creation for singletons. Reordering these two
        // lines would cause a NullPointerException.
        builder = JmxReporter.forRegistry(metricRegistry);
        super.afterPropertiesSet();
    }

    public void setNamingStrategy(final DefaultMBeanNamingStrategy namingStrategy) {
        this.namingStrategy = namingStrategy;
    }

    /**
     * @return the {@link MBeanServer} of the {@link MBeanExporter}.
     */
    public MBeanServer getmBeanServer() {
        // This throws a NullPointerException if no exporter has been set.
        return mBeanExporter.getServer();
    }
}
