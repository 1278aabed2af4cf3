/*
 * Scans the configured packages on the context class loader for interfaces annotated with
 * ServiceInterface, and registers one Hessian proxy bean definition for each of them. Spring calls
 * postProcessBeanDefinitionRegistry first, which stores the registry. postProcessBeanFactory then
 * collects every service from all base packages into one EndpointDefinition and passes it to
 * registerBeans, which writes into that stored registry. Each proxy's service URL is the
 * configured prefix followed by the service's resource name, and that resource name is also the
 * bean name.
 */
package com.calvitro.commons.client.processor;

import com.google.common.collect.ImmutableSet;
import com.google.common.reflect.ClassPath;
import com.google.common.reflect.ClassPath.ClassInfo;
import com.calvitro.commons.exporter.EndpointDefinition;
import com.calvitro.commons.exporter.ServiceDefinition;
import com.calvitro.commons.exporter.annotations.ServiceInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.remoting.caucho.HessianProxyFactoryBean;

/**
 * This componant implements two beans post processor interfaces: {@link org.springframework.beans.factory.config.BeanFactoryPostProcessor} and
 * {@link org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor}. It also contains logic of creating of client beans for remote services
 * which are marked by ServiceInterface. Caller have to configure bean of this class, set urls to call, packages to scan and add the implementation of client classes.
 * ie.
 * <pre>
 * &lt;bean id="hessianConfiguration" class="com.calvitro.commons.client.processor.HessianProxyFactoryBeanPostProcessor"&gt;
 *    &lt;property name="url" value="${serialization.url}"/&gt;
 *    &lt;property name="withSubPackages" value="true"/&gt;
 *    &lt;property name="basePackages"&gt;
 *    		&lt;array&gt;
 *    			&lt;value&gt;com.calvitro.cis.client&lt;/value&gt;
 *    		&lt;/array&gt;
 *    &lt;/property&gt;
 * &lt;/bean&gt;
 * </pre>
 */
public class HessianProxyFactoryBeanPostProcessor implements BeanFactoryPostProcessor, BeanDefinitionRegistryPostProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(HessianProxyFactoryBeanPostProcessor.class);

    /**
     * Set by postProcessBeanDefinitionRegistry and must be non-null before postProcessBeanFactory
     * runs, because registerBeans writes every definition into it.
     */
    private BeanDefinitionRegistry beanDefinitionRegistry;
    /**
     * Joined to each resource by plain concatenation with no separator added, so a prefix ending
     * in a slash plus resource "OrderService" gives prefix + "OrderService".
     */
    private String url;
    /**
     * When false, only classes directly inside each base package are scanned, not its subpackages.
     */
    private boolean withSubPackages;
    private String[] basePackages;

    @Override
    public void postProcessBeanFactory(final ConfigurableListableBeanFactory configurableListableBeanFactory) throws BeansException {
        final EndpointDefinition def = new EndpointDefinition();
        def.setUrlPrefix(this.url);

        // Requires basePackages to be set. Services from every package go into the same
        // EndpointDefinition, so they are all registered in one pass.
        for (final String packageToScan : this.basePackages) {
            def.addServices(this.findInterfacesWithBeans(packageToScan, this.withSubPackages));
        }

        this.registerBeans(def);
    }

    /**
     * Returns a new list, which is empty when no annotated interface is found in the package.
     */
    private List<ServiceDefinition> findInterfacesWithBeans(final String packageToScan, final boolean withSubPackages) {
        final List<ServiceDefinition> result = new ArrayList<ServiceDefinition>();

        try {
            // Only classes visible to the current thread's context class loader can be discovered.
            final ClassPath path = ClassPath.from(Thread.currentThread().getContextClassLoader());
            final ImmutableSet<ClassInfo> infos = withSubPackages ? path.getTopLevelClassesRecursive(packageToScan) : path.getTopLevelClasses(packageToScan);

            for (final ClassInfo info : infos) {

                // Every top-level class found is loaded, not just interfaces, so each class in the
                // scanned packages must be loadable.
                final Class<?> type = info.load();
                if (type.isInterface() && type.isAnnotationPresent(ServiceInterface.class)) {
                    // In non-recursive mode, an interface is kept only if its package name equals
                    // packageToScan exactly.
                    if (withSubPackages || type.getPackage().getName().equals(packageToScan)) {
                        final ServiceInterface annotation = type.getAnnotation(ServiceInterface.class);

                        final ServiceDefinition definition = new ServiceDefinition();
                        definition.setInterface(type.getName());
                        // A non-blank url on the annotation becomes the resource. Otherwise the
                        // simple name is used, so interface a.b.OrderService gets the resource
                        // "OrderService".
                        if (StringUtils.isNotBlank(annotation.url())) {
                            definition.setResource(annotation.url());
                        } else {
                            definition.setResource(type.getSimpleName());
                        }
                        result.add(definition);

                    }
                }
            }
        } catch (final IOException e) {
            HessianProxyFactoryBeanPostProcessor.LOG.error("Error during package scanning: " + packageToScan, e);
            // The scan failure is logged and rethrown unchecked, which stops processing of any
            // remaining packages.
            throw new IllegalArgumentException("Error during package scanning: " + packageToScan);
        }

        return result;

    }

    private void registerBeans(final EndpointDefinition def) {
        for (final ServiceDefinition serviceDefinition : def.getServices()) {
            // Each proxy refers to a bean named "hessianProxyWithContextFactory", so the context
            // must define a bean with that name.
            final BeanDefinition definition = BeanDefinitionBuilder.rootBeanDefinition(HessianProxyFactoryBean.class.getName())
                    .addPropertyValue("serviceUrl", def.getUrlPrefix() + serviceDefinition.getResource())
                    .addPropertyValue("serviceInterface", serviceDefinition.getInterface())
                    .addPropertyReference("proxyFactory", "hessianProxyWithContextFactory")
                    .getBeanDefinition();

            // The resource doubles as the bean name, so two interfaces with the same resource
            // compete for one name, and the registry either rejects or overrides the second.
            this.beanDefinitionRegistry.registerBeanDefinition(serviceDefinition.getResource(), definition);
        }
    }

    @Override
    public void postProcessBeanDefinitionRegistry(final BeanDefinitionRegistry beanDefinitionRegistry) throws BeansException {
        // Only keeps the registry here; bean definitions are added later, in
        // postProcessBeanFactory.
        this.setBeanDefinitionRegistry(beanDefinitionRegistry);
    }

    public void setBeanDefinitionRegistry(final BeanDefinitionRegistry beanDefinitionRegistry) {
        this.beanDefinitionRegistry = beanDefinitionRegistry;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setWithSubPackages(final boolean withSubPackages) {
        this.withSubPackages = withSubPackages;
    }

    public void setBasePackages(final String[] basePackages) {
        this.basePackages = basePackages;
    }

}
