package com.calvitro.commons.configuration;

import java.io.IOException;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.ReloadingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;

/**
 * Builds a {@link CompositeConfiguration} of all found properties files in the given location(s).
 * <p>
 * To enable reloading of the configuration files a {@link ReloadingStrategy} has to be set.
 * </p>
 */
public abstract class PropertiesConfigurationFactoryBean implements FactoryBean<Configuration>, ApplicationContextAware {

	private static final Logger LOG = LoggerFactory.getLogger(PropertiesConfigurationFactoryBean.class);
	private static final String CLASSPATH_PREFIX = "classpath*:";
	private static final String FILE_PREFIX = "file:";

	private final String uriType;
	private boolean ignoreMissing = true;
	private Configuration singleton;
	private ApplicationContext applicationContext;
	private ReloadingStrategy reloadingStrategy;

	/**
	 * implement this to return the file name that is to be loaded.<br>
	 * e.g. <tt>"**&#47;Messages.properties"</tt>
	 * 
	 * @return the file name(s) to load, e.g. <tt>"applicationContext.properties"</tt> If <code>null</code> nothing will
	 *         be loaded
	 */
	abstract protected String resolveFileName();

	/**
	 * Default constructor will use <b>classpath scanning</b> to gather all properties files
	 */
	public PropertiesConfigurationFactoryBean() {
		this.uriType = CLASSPATH_PREFIX;
	}

	/**
	 * @param searchInClassPath
	 *            <code>true</code> for classpath scanning, false to resolve the file name as a <i>file:</i> location
	 */
	public PropertiesConfigurationFactoryBean(final boolean searchInClassPath) {
		if (searchInClassPath) {
			this.uriType = CLASSPATH_PREFIX;
		} else {
			this.uriType = FILE_PREFIX;
		}
	}

	@Override
	public Configuration getObject() throws IOException, ConfigurationException {
		// Built lazily once and cached; unsynchronized, so concurrent first calls may each build
		// one.
		if (singleton == null) {
			singleton = createProperties();
		}
		return singleton;
	}

	@Override
	public Class<?> getObjectType() {
		return Configuration.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public void setReloadingStrategy(final ReloadingStrategy reloadingStrategy) {
		this.reloadingStrategy = reloadingStrategy;
	}

	/**
	 * By default, an empty configuration is handed back in case the configuration couldn't be loaded.
	 * 
	 * @param ignoreMissing
	 *            set to false to let the creation fail hard in case a configuration couldn't be loaded.
	 */
	public void setIgnoreMissing(final boolean ignoreMissing) {
		this.ignoreMissing = ignoreMissing;
	}

	private Configuration createProperties() throws ConfigurationException, IOException {
		final String fileName = resolveFileName();
		if (fileName != null) {
			try {

				final CompositeConfiguration configuration = new CompositeConfiguration();
				// Disables list splitting on commas so values keep their commas as plain text.
				configuration.setDelimiterParsingDisabled(true);
				// Example: classpath scanning with "app.properties" resolves
				// "classpath*:app.properties", possibly many files.
				final Resource[] resources = applicationContext.getResources(uriType + fileName);
				if (resources.length == 0) {
					LOG.debug("Warning, no configuration found for file pattern '" + fileName
							+ "' of configuration type '" + this.getClass().getSimpleName() + "'");
				} else {
					for (Resource filePath : resources) {
						PropertiesConfiguration c = new PropertiesConfiguration();
						c.setDelimiterParsingDisabled(true);
						c.load(filePath.getURL());
						if (reloadingStrategy != null) {
							// The strategy is set after loading; a strategy watches one file, so each
							// file gets its own copy of the given one.
							final ReloadingStrategy strategy = BeanUtils.instantiateClass(reloadingStrategy.getClass());
							BeanUtils.copyProperties(reloadingStrategy, strategy);
							c.setReloadingStrategy(strategy);
						}
						LOG.debug("Loading configuration from '" + filePath + "'");
						// Added in resource order; for a key in several files the earliest
						// added wins.
						configuration.addConfiguration(c);
					}
				}
				return configuration;

			} catch (IOException | ConfigurationException e) {
				LOG.warn("Unable to load configuration for '" + fileName + "': " + e.getMessage());
				// By default a load error gives an empty configuration, dropping files that did
				// load.
				if (ignoreMissing) {
					return new PropertiesConfiguration();
				} else {
					throw e;
				}
			}
		} else {
			// A null file name yields an empty configuration without touching the context.
			return new PropertiesConfiguration();
		}

	}

	@Override
	public void setApplicationContext(final ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}
}
