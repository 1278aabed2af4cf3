/*
 * Points the properties factory at a named file inside the hybris config directory. The directory
 * is read from the HYBRIS_CONFIG_DIR system property or, if that is unset, from the environment
 * variable of the same name.
 */
package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.PropertiesConfigurationFactoryBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbsolutePathConfigurationFactoryBean extends PropertiesConfigurationFactoryBean {

	private final static Logger LOG = LoggerFactory.getLogger(AppVersionConfigurationFactoryBean.class);

	private static final String HYBRIS_CONFIG_DIR_PROPERTY = "HYBRIS_CONFIG_DIR";

	private String fileName;

	public AbsolutePathConfigurationFactoryBean() {
		super(false);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	protected String resolveFileName() {
		String hybrisConfigDir = null != System.getProperty(HYBRIS_CONFIG_DIR_PROPERTY) ? System
				.getProperty(HYBRIS_CONFIG_DIR_PROPERTY) : System.getenv(HYBRIS_CONFIG_DIR_PROPERTY);

		// If neither source gives a directory, null is returned instead of a path.
		if (hybrisConfigDir == null) {
			LOG.debug("Warning: configuration dir pattern could not be resolved: No hybris config directory set");
			return null;
		}

		LOG.info("Using hybris config setup '{}'.", hybrisConfigDir);
		// For example, directory /opt/conf and fileName app.properties give
		// /opt/conf/app.properties.
		return hybrisConfigDir + "/" + this.fileName;
	}
}
