/*
 * Answers getCurrentTenant by asking the injected TenantContextService each time, so the result
 * follows whichever tenant that service reports when the call is decorated.
 */
package com.calvitro.commons.tenant.rest.client;

import com.calvitro.commons.client.decorator.tenant.AbstractTenantRestCallDecorator;
import com.calvitro.commons.tenant.TenantContextService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Decorates a rest call based on the current tenant.
 */
public class MultiTenantRestCallDecorator extends AbstractTenantRestCallDecorator {

    @Autowired
    private TenantContextService tenantContextService;

    public String getCurrentTenant() {
        return tenantContextService.getCurrentTenant();
    }
}
