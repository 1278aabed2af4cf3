/*
 * Scans the bean factory and its parent for beans whose type carries @ServiceInterface. Each match
 * is recorded under the interface that holds the annotation, and the collected endpoint goes to
 * every configured export strategy. Spring runs postProcessBeanDefinitionRegistry before
 * postProcessBeanFactory, so the registry is already stored when the strategies run. The built
 * definition is kept for getEndpointDefinition, which returns null until processing has run.
 */
package com.calvitro.commons.exporter;

import com.calvitro.commons.exporter.annotations.ServiceInterface;

import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.core.annotation.AnnotationUtils;

public class ApiExporter implements BeanFactoryPostProcessor, BeanDefinitionRegistryPostProcessor, EndpointDefinitionProvider
{
	private static final Logger LOG = LoggerFactory.getLogger(ApiExporter.class);

	private ConfigurableListableBeanFactory beanFactory;
	private BeanDefinitionRegistry beanRegistry;
	private List<ApiExportStrategy> apiExportStrategies;
	private EndpointDefinition endpointDefinition;

	@Override
	public void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory) throws BeansException
	{
		setBeanFactory(beanFactory);

		final EndpointDefinitionBuilder builder = EndpointDefinitionBuilder.endpoint();

		for (final String beanName : getBeanDefinitionNames(beanFactory))
		{
			// findAnnotation also looks through interfaces and superclasses, so this matches any
			// bean whose type or a supertype is annotated; the exact interface is resolved below.
			final Class<?> beanType = beanFactory.getType(beanName);
			final ServiceInterface serviceInterface = AnnotationUtils.findAnnotation(beanType, ServiceInterface.class);
			if (serviceInterface != null)
			{
				// The class to walk is loaded from the definition's class name; a name the class
				// loader cannot find goes to the catch below, and that bean is skipped.
				final String beanClassName = getBeanDefinition(beanName).getBeanClassName();
				try
				{
					final Class<?> beanClass = Class.forName(beanClassName);
					final Class<?> annotationDeclaringClass = searchAnnotatedInterface(beanClass);
					if (annotationDeclaringClass == null)
					{
						// annotated on the bean class itself: there is no interface to export it with
						LOG.warn("Bean {} not exported: none of its interfaces carries @ServiceInterface", beanName);
						continue;
					}

					// the annotation's url when set, else the simple name, as the client proxies call it
					final String path = StringUtils.isNotBlank(serviceInterface.url()) ? serviceInterface.url() : annotationDeclaringClass.getSimpleName();
					// Example: interface com.example.OrderService with no url gives resource
					// "/OrderService", and url "orders" gives "/orders"; the bean name and fully
					// qualified interface name are stored with it.
					builder.service("/" + path, beanName, annotationDeclaringClass.getName());

					LOG.info("Bean {} exported with interface {}", beanName, annotationDeclaringClass.getName());
				}
				catch (final ClassNotFoundException e)
				{
					LOG.error("Cannot find class: " + beanClassName, e);
				}
			}
		}

		// build copies the collected list, so the stored definition does not depend on the
		// builder.
		this.endpointDefinition = builder.build();

		// Each strategy, in list order, gets the same registry and definition; a null strategy
		// list makes this loop throw.
		for (final ApiExportStrategy strategy : this.apiExportStrategies)
		{
			strategy.exportEndopoint(this.beanRegistry, this.endpointDefinition);
		}
	}

	/**
	 * Depth-first search: each directly implemented interface in declaration order, then the
	 * interfaces it extends, then the same for the superclass chain. The first annotated interface
	 * wins, and null means no interface in the hierarchy has the annotation.
	 */
	private Class<?> searchAnnotatedInterface(final Class<?> beanClass)
	{
		for (final Class<?> interf : beanClass.getInterfaces())
		{
			if (interf.isAnnotationPresent(ServiceInterface.class))
			{
				return interf;
			}
			// the annotation may sit on an interface that this one extends
			final Class<?> extended = searchAnnotatedInterface(interf);
			if (extended != null)
			{
				return extended;
			}
		}

		// For an interface getSuperclass is null, so recursion into an interface stops after its
		// extended interfaces.
		return beanClass.getSuperclass() == null ? null : searchAnnotatedInterface(beanClass.getSuperclass());
	}

	private String[] getBeanDefinitionNames(final ConfigurableListableBeanFactory beanFactory)
	{
		// get bean definitions from this config and if one, list all bean definitions from the parent
		final String[] beansFromChild = beanFactory.getBeanDefinitionNames();

		// Only one parent level is added, and only when it is listable; a name defined in both
		// factories appears twice, with child names first.
		if (beanFactory.getParentBeanFactory() instanceof ConfigurableListableBeanFactory)
		{
			return (String[]) ArrayUtils.addAll(beansFromChild,
					((ConfigurableListableBeanFactory) beanFactory.getParentBeanFactory()).getBeanDefinitionNames());
		}

		return beansFromChild;
	}


	private BeanDefinition getBeanDefinition(final String bean)
	{
		// look up the definition in this config, falling back to the parent if there is one
		if (beanFactory.containsBeanDefinition(bean))
		{
			return beanFactory.getBeanDefinition(bean);
		}

		if (beanFactory.getParentBeanFactory() instanceof ConfigurableListableBeanFactory)
		{
			return ((ConfigurableListableBeanFactory) beanFactory.getParentBeanFactory()).getBeanDefinition(bean);
		}

		return null;
	}

	void setBeanFactory(final ConfigurableListableBeanFactory beanFactory)
	{
		this.beanFactory = beanFactory;
	}

	public void setBeanRegistry(final BeanDefinitionRegistry registry)
	{
		this.beanRegistry = registry;
	}

	/**
	 * postProcessBeanFactory iterates this list without a null check.
	 */
	@Required
	public void setApiExportStrategies(final List<ApiExportStrategy> apiExportStrategies)
	{
		this.apiExportStrategies = apiExportStrategies;
	}

	@Override
	public void postProcessBeanDefinitionRegistry(final BeanDefinitionRegistry registry) throws BeansException
	{
		setBeanRegistry(registry);
	}

	@Override
	public EndpointDefinition getEndpointDefinition()
	{
		return endpointDefinition;
	}
}
