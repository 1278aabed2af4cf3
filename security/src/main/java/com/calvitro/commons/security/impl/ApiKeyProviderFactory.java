package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.ApiKeyProvider;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.StringUtils;

/**
 * Factory to be used for creating key providers which allows switching key
 * provider from configuration. The provider bean is looked up by
 * {@code keyProviderBeanName}; if that name is not configured, the
 * {@code defaultApiKeyProvider} bean is used.
 */
public class ApiKeyProviderFactory implements FactoryBean<ApiKeyProvider>, ApplicationContextAware {

	private static final Logger LOG = LoggerFactory.getLogger(ApiKeyProviderFactory.class);

	private String keyProviderBeanName;
	private ApplicationContext applicationContext;
	private ApiKeyProvider provider;

	/**
	 * Runs after injection, so the application context must already be set. A value still starting
	 * with "${" means an unresolved placeholder and also selects the default provider.
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		if (!StringUtils.hasText(keyProviderBeanName) || keyProviderBeanName.startsWith("${")) {
			LOG.warn("Key provider name not configured properly creating default key provider");
			provider = applicationContext.getBean("defaultApiKeyProvider", ApiKeyProvider.class);
		} else {
			// A configured name missing from the context makes startup fail, with no fall back to
			// the default.
			provider = applicationContext.getBean(keyProviderBeanName, ApiKeyProvider.class);
		}
	}


	@Override
	public ApiKeyProvider getObject() {
		return provider;
	}
	
	@Override
	public Class<?> getObjectType() {
		return ApiKeyProvider.class;
	}

	@Override
	public boolean isSingleton() {
		// The provider is chosen once at startup, and changes to the setting need a restart.
		return true;
	}

	@Override
	public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public void setKeyProviderBeanName(final String keyProviderBeanName) {
		this.keyProviderBeanName = keyProviderBeanName;
	}

}
