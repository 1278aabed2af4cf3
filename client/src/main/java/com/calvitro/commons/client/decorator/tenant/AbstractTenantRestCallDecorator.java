/*
 * Adds an X-tenantId header whose value comes from the subclass's getCurrentTenant, but leaves the
 * builder untouched when that header is already present.
 */
package com.calvitro.commons.client.decorator.tenant;

import com.calvitro.commons.client.RestCallBuilder;
import com.calvitro.commons.client.RestCallDecorator;

/**
 *
 * Decorator for setting current tenant
 */
public abstract class AbstractTenantRestCallDecorator implements RestCallDecorator {
	
    public static final String TENANT_HEADER = "X-tenantId";

    @Override
    public RestCallBuilder decorate(RestCallBuilder builder) {
        if (builder.hasHeader(TENANT_HEADER)) {
            return builder;
        } else {
            // getCurrentTenant is called on every request without the header, so subclasses supply
            // the tenant per call.
            return builder.header(TENANT_HEADER, getCurrentTenant());
        }
    }

    /**
     * @return return the current tenant identifier
     */
    public abstract String getCurrentTenant();

}
