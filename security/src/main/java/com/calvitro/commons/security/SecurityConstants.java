/*
 * Holds the header names, property prefix and key store, secret key and MAC algorithm names shared
 * by the security components; the private constructor blocks instances.
 */
package com.calvitro.commons.security;

/**
 * Defines all constants that are used by security components.
 * 
 */
public final class SecurityConstants {

	public static final String TIMESTAMP_HEADER = "X-Timestamp";
	public static final String TENANT_HEADER = "X-tenantId";	
	public static final String SIGNATURE_HEADER = "X-Signature";
	public static final String KEY_STORE_INSTANCE = "JCEKS";
	public static final String API_KEY_PREFIX = "hybris.security.apiKey.";
	public static final String SECRET_KEY_INSTANCE = "PBE";
	public static final String MAC_ALGORITHM_INSTANCE = "HmacSHA256";
	
	private SecurityConstants() {
		// Reached only via reflection; it fails only when assertions are enabled.
		assert false;
	}
}
