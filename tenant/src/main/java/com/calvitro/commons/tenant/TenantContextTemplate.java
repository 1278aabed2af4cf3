package com.calvitro.commons.tenant;

import com.calvitro.commons.context.ContextTemplate;

public abstract class TenantContextTemplate<T> extends ContextTemplate<T> {
	/**
	 * Creates a template for tenant context.
	 *
	 * @param tenant The tenant to set in the Context.
	 */
	public TenantContextTemplate(final String tenant) {
		super(TenantContextService.TENANT_CONTEXT_PARAMETER, tenant);
		// Java requires super() to come first, so the null check runs only after the parent
		// constructor has already received the value.
		if (tenant == null) {
			throw new IllegalArgumentException("Tenant must not be null.");
		}
	}

	/**
	 * Fetches the tenant from the context params.
	 *
	 * @return The Tenant Template Method must be executed for that tenant.
	 */
	public final String getTenant() {
		// The cast holds because the constructor stores a String under this key.
		return (String) getContextParams().get(TenantContextService.TENANT_CONTEXT_PARAMETER);
	}
}
