package com.calvitro.commons.configuration;

/**
 * Defines application version during runtime.
 */
public interface AppVersionProvider {

	/**
	 * Returns the version of current application.
	 * 
	 * @return the application version
	 * @throws com.calvitro.commons.configuration.AppVersionProviderException
	 *             unable to detect version
	 */
	AppVersion getCurrentVersion();

}
