package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.BasicConfigurationProvider;
import com.calvitro.commons.configuration.PerKeyReloadingStrategy;

import java.util.List;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.springframework.beans.factory.FactoryBean;

/**
 * Builds one cache over a composite configuration of the providers.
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

		CompositeConfiguration providers = new CompositeConfiguration();

		// Providers are consulted in list order, so the first one holding a key wins.
		for (BasicConfigurationProvider configurationProvider : configurationProviders) {
			providers.addConfiguration(new BasicConfigurationProviderAdapter(configurationProvider));
		}

		// One cache over all providers, so the one reloading strategy decides per key when to
		// re-read. Values are kept whole; commas are not split into lists.
		return new CachingConfiguration(providers, perKeyReloadingStrategy);
	}
}
