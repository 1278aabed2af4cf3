package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.PropertiesConfigurationFactoryBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link PropertiesConfigurationFactoryBean} which resolves the properties file to use using
 * the naming convention <code>${hybrisEnv}-profile.properties</code>. <code>${hybrisEnv}</code> is resolved using
 * either a System property or an operating system environment variable, system properties win over environment
 * variables.
 *
 */
public class EnvironmentConfigurationFactoryBean extends PropertiesConfigurationFactoryBean {

	private static final Logger LOG = LoggerFactory.getLogger(EnvironmentConfigurationFactoryBean.class);
	private static final String HYBRIS_ENV_PROPERTY = "HYBRIS_ENV";
	private static final String FILE_PATTERN = "${hybrisEnv}-profile.properties";
	private static final String HYBRIS_ENV_PATTERN = "${hybrisEnv}";

	/**
	 * Instantiate with {@code ignoreFileNotFound = true}.
	 */
	public EnvironmentConfigurationFactoryBean() {
		// True makes a missing profile file be ignored rather than fail.
		super(true);
	}

	@Override
	protected String resolveFileName() {
		// A system property is checked first and wins over an environment variable with the same
		// name.
		final String hybrisEnvironment = null != System.getProperty(HYBRIS_ENV_PROPERTY) ? System.getProperty(HYBRIS_ENV_PROPERTY) : System
				.getenv(HYBRIS_ENV_PROPERTY);

		if (hybrisEnvironment == null) {
			LOG.debug("Warning: configuration file pattern could not be resolved: No hybris environment set");
			// Returning null means no file is chosen; together with ignoreFileNotFound this lets
			// startup go on without an environment profile.
			return null;
		}

		LOG.info("Using environment setup '{}'.", hybrisEnvironment);

		// With HYBRIS_ENV set to "dev", this gives "dev-profile.properties".
		return FILE_PATTERN.replace(HYBRIS_ENV_PATTERN, hybrisEnvironment);
	}
}
