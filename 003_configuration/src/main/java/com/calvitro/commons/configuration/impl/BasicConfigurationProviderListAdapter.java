package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.BasicConfigurationProvider;
import com.calvitro.commons.configuration.PerKeyReloadingStrategy;

import java.util.List;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.springframework.beans.factory.FactoryBean;

/**
 * Builds one composite configuration over the providers, each wrapped in its own cache.
 */
public class BasicConfigurationProviderListAdapter implements FactoryBean<Configuration> {

	private final List<BasicConfigurationProvider> configurationProviders;
	private Configuration instance;
	private final PerKeyReloadingStrategy perKeyReloadingStrategy;

	public BasicConfigurationProviderListAdapter(List<BasicConfigurationProvider> configurationProviders,
			PerKeyReloadingStrategy perKeyReloadingStrategy) {
		super();
		this.configurationProviders = configurationProviders;
		this.perKeyReloadingStrategy = perKeyReloadingStrategy;
	}
	@Override
	public Configuration getObject() {
		// Unsynchronized lazy creation; concurrent first calls can build separate instances.
		if(instance==null){
			instance=createConfiguration();
		}
		return instance;
	}

	@Override
	public Class<?> getObjectType() {
		return Configuration.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	private Configuration createConfiguration() {

		CompositeConfiguration result = new CompositeConfiguration();
		// Values are kept whole; commas are not split into lists.
		result.setDelimiterParsingDisabled(true);

		// Providers are consulted in list order, so the first one holding a key wins.
		for (BasicConfigurationProvider configurationProvider : configurationProviders) {
			Configuration adaptedConfiguration = new BasicConfigurationProviderAdapter(configurationProvider);
			// All caches share one reloading strategy that decides per key when to re-read.
			Configuration cachedConfiguration = new CachingConfiguration(adaptedConfiguration,perKeyReloadingStrategy);
			result.addConfiguration(cachedConfiguration);
		}

		return result;
	}
}
