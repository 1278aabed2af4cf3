package com.calvitro.commons.security;

/**
 * Provides key to be used as a signature.
 * 
 */
public interface ApiKeyProvider {

	/**
	 * Allows to extract a key that was previously stored as encrypted
	 * @param tenantId tenant id
	 * @return key
	 */
	char[] getKey(String tenantId) throws HybrisSignatureException;

}
