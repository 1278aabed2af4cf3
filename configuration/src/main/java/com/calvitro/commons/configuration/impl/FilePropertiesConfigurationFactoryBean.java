package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.PropertiesConfigurationFactoryBean;

/**
 * Implementation of {@link PropertiesConfigurationFactoryBean} which allows to flexibly resolve properties files using
 * a String denoting the path to be used.
 *
 */
public class FilePropertiesConfigurationFactoryBean extends PropertiesConfigurationFactoryBean {

	private String fileName = null;

	/**
	 * Instantiate with {@code ignoreFileNotFound = true}.
	 */
	public FilePropertiesConfigurationFactoryBean() {
		// True looks the file up on the class path.
		super(true);
	}

	/**
	 * @param fileName
	 *            the filename or path/filename like "com/calvitro/default-profile.properties" or
	 *            "${hybrisEnv}-profile.properties" or "${hybrisConfig}/${hybrisEnv}-profile.properties"
	 */
	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.calvitro.commons.configuration.PropertiesConfigurationFactoryBean#resolveFileName()
	 */
	@Override
	protected String resolveFileName() {
		if (fileName == null) {
			// A file name must be set before resolution; unlike the environment variant, an unset
			// name fails instead of being skipped.
			throw new IllegalStateException("No configuration file pattern supplied");
		}

		return fileName;
	}
}
