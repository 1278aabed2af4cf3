/*
 * Builds the properties file name from the current application version, as
 * groupId_artifactId.properties with an optional _version suffix, for the parent properties
 * factory to load.
 */
package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.AppVersion;
import com.calvitro.commons.configuration.AppVersionProvider;
import com.calvitro.commons.configuration.PropertiesConfigurationFactoryBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppVersionConfigurationFactoryBean extends PropertiesConfigurationFactoryBean {

	private final static Logger LOG = LoggerFactory.getLogger(AppVersionConfigurationFactoryBean.class);

	private static final String GROUP_ID_PATTERN = "${project.groupId}";
	private static final String ARTIFACT_ID_PATTERN = "${project.artifactId}";
	private static final String VERSION_PATTERN = "${project.version}";
	/**
	 * Both patterns contain literal ${...} tokens that resolveFileName replaces with
	 * String.replace, not with property resolution.
	 */
	private static final String FILE_PATTERN_WITH_VERSION = GROUP_ID_PATTERN + '_' + ARTIFACT_ID_PATTERN + '_' + VERSION_PATTERN + ".properties";
	private static final String FILE_PATTERN_WITHOUT_VERSION = GROUP_ID_PATTERN + '_' + ARTIFACT_ID_PATTERN + ".properties";

	private boolean appendVersion = true;
	private AppVersionProvider appVersionProvider;

	public AppVersionConfigurationFactoryBean() {

		super(true);
	}

	@Override
	protected String resolveFileName() {
		// setAppVersionProvider must be called before this runs, because the provider is
		// dereferenced without a null check.
		AppVersion ver = appVersionProvider.getCurrentVersion();
		// Without a group or artifact no name can be built, so null is returned.
		if (ver == null || ver.getGroupId() == null || ver.getArtifactId() == null) {
			LOG.debug("Warning: configuration file pattern could not be resolved");

			return null;
		}
		// The versioned form is used only when appendVersion is set and getAppVersionId is
		// non-null. For example, org.demo, store and 2.0 give org.demo_store_2.0.properties, and
		// otherwise org.demo_store.properties.
		if (appendVersion && ver.getAppVersionId() != null) {
			return FILE_PATTERN_WITH_VERSION.replace(GROUP_ID_PATTERN, ver.getGroupId()).
					replace(ARTIFACT_ID_PATTERN, ver.getArtifactId()).
					replace(VERSION_PATTERN, ver.getVersion());
		}
		return FILE_PATTERN_WITHOUT_VERSION.replace(GROUP_ID_PATTERN, ver.getGroupId()).
				replace(ARTIFACT_ID_PATTERN, ver.getArtifactId());

	}

	/**
	 * Sets the provider of the application version used to build the properties file name.
	 * @param appVersionProvider - provider of the current application version.
	 */
	public void setAppVersionProvider(final AppVersionProvider appVersionProvider) {
		this.appVersionProvider = appVersionProvider;
	}

	/**
	 * should the application version be appended to the end of properties file name
	 * @param appendVersion
	 */
	public void setAppendVersion(boolean appendVersion) {
		this.appendVersion = appendVersion;
	}
}
