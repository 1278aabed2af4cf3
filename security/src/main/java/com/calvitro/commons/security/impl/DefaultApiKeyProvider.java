/*
 * Returns the single key injected from the hybris.security.apiKey property for every tenant,
 * ignoring the tenant id.
 */
package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.ApiKeyProvider;
import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.util.ConversionUtil;

import org.springframework.beans.factory.annotation.Value;

/**
 * Provides API key directly from configured property given by
 * {@code hybris.security.apiKey} key.
 * 
 */
public class DefaultApiKeyProvider implements ApiKeyProvider {

	private static final String PROPERTY_KEY = "hybris.security.apiKey";
	
	@Value("${hybris.security.apiKey}")
	private char[] apiKey;

	@Override
	public char[] getKey(final String tenantIdStr) throws HybrisSignatureException {
		assertKey(apiKey);
		// A copy is returned so a caller can wipe its array without changing the stored key.
		return apiKey.clone();
	}

	private void assertKey(final char[] key) throws HybrisSignatureException {
		// A value still starting with "${" is an unresolved placeholder, so it counts as unset.
		if (!ConversionUtil.hasText(key) || key[0] == '$' && key[1] == '{') {
			throw new HybrisSignatureException("Property " + PROPERTY_KEY + "not properly set in property file");
		}
	}

}
