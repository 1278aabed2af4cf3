package com.calvitro.commons.security;

/**
 * Service to provide access to the hybris key store which is used to store a
 * shared key.
 * 
 */
public interface KeyStoreService {

	/**
	 * Returns a shared key.
	 * 
	 * @param alias
	 *            alias under which the key is stored
	 * @param password
	 *            password protecting the key
	 * @return char  key
	 * @throws HybrisSignatureException
	 *             if anything goes wrong when retrieving the key
	 */
	char[] getKey(final String alias, final String password) throws HybrisSignatureException;


	/**
	 * Adds a key to the key store
	 * 
	 * @param keyAliasName
	 *            key name to store this key under
	 * @param password
	 *            parameter for the secret key
	 * @param key
	 *            generated secret key
	 * @throws HybrisSignatureException
	 *             if anything goes wrong when adding a key to keyStore
	 */
	void addKey(final String keyAliasName, final String password, String key) throws HybrisSignatureException;

	
	
	/**
	 * Remove a key from the key store
	 * 
	 * @param alias
	 *            alias parameter for the secret key
	 * @throws HybrisSignatureException
	 *             if anything goes wrong when removing a key from keyStore
	 */
	void removeKey (final String alias) throws HybrisSignatureException;


}
