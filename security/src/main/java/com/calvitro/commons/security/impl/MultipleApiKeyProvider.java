/*
 * Reads a tenant's API key from the injected application Properties, under a name built from a
 * fixed prefix and the tenant id. A missing Properties bean or a missing property raises
 * HybrisSignatureException.
 */
package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.ApiKeyProvider;
import com.calvitro.commons.security.HybrisSignatureException;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class MultipleApiKeyProvider implements ApiKeyProvider
{
    @Autowired
    @Qualifier("applicationProperties")
    private Properties applicationProperties;

    @Override
    public char[] getKey(String tenantId) throws HybrisSignatureException
    {
        assertPropertyProvider();

        // For example, tenant "acme" looks up hybris.security.apiKey.acme, and a null tenant looks
        // up hybris.security.apiKey.null.
        String apiPropertyName = getPropertyName(tenantId);
        String apiKey = applicationProperties.getProperty(apiPropertyName);
        if (apiKey == null)
        {
            throw new HybrisSignatureException("There is no api key property " + apiPropertyName);
        }

        // Each call returns a new array, so a caller that blanks its key after use leaves the
        // stored property value untouched.
        return apiKey.toCharArray().clone();
    }

    private void assertPropertyProvider() throws HybrisSignatureException
    {
        if (null == applicationProperties)
        {
            throw new HybrisSignatureException("Application properties are not set, cannot read api key from property");
        }
    }

    private String getPropertyName(String tenantId)
    {
        return "hybris.security.apiKey." + tenantId;
    }

}
