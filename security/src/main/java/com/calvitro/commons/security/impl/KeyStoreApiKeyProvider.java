/*
 * Supplies a tenant's API key by delegating to an injected KeyStoreService, passing the tenant id
 * as both arguments of its getKey call. A missing service is reported as a
 * HybrisSignatureException rather than a NullPointerException.
 */
package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.ApiKeyProvider;
import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.KeyStoreService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Provide API key by reading it from the key store service
 *
 */
public class KeyStoreApiKeyProvider implements ApiKeyProvider
{
    @Autowired
    @Qualifier("keyStoreService")
    private KeyStoreService keyStoreService;

    @Override
    public char[] getKey(String tenantId) throws HybrisSignatureException
    {
        assertKeyStoreService();
        // The same tenant id fills both parameters, so the service must hold the entry in a form
        // that it can resolve with that pair.
        return keyStoreService.getKey(tenantId, tenantId);
    }

    private void assertKeyStoreService() throws HybrisSignatureException
    {
        // Set by neither autowiring nor setKeyStoreService.
        if (null == keyStoreService)
        {
            throw new HybrisSignatureException("KeyStoreService class is null cannot read api key from key store file");
        }
    }

    public void setKeyStoreService(KeyStoreService keyStoreService)
    {
        this.keyStoreService = keyStoreService;
    }
}
