/*
 * Turns the tenant HTTP header of an incoming request into a one-entry context param map keyed by
 * the tenant context param name. When that header is absent, it fails instead.
 */
package com.calvitro.commons.tenant.web;

import com.calvitro.commons.context.ContextParamProvider;
import com.calvitro.commons.context.MissingContextParamException;
import com.calvitro.commons.tenant.TenantContextService;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads tenant from 'X-tenantId' HTTP header and creates a context param
 * named {@link TenantContextService#TENANT_CONTEXT_PARAMETER}.
 */
public class TenantContextParamProvider implements ContextParamProvider {
	private static final Logger LOG = LoggerFactory.getLogger(TenantContextParamProvider.class);

	@Override
	public Map<String, ? extends Object> getContextParams(final HttpServletRequest request)
			throws MissingContextParamException {
		final String tenant = request.getHeader(TenantContextService.TENANT_HTTP_HEADER_NAME);
		// A missing header and an empty header both count as absent; a value made only of
		// whitespace is still passed through as a tenant name.
		if (tenant != null && !tenant.isEmpty()) {
			return Collections.singletonMap(TenantContextService.TENANT_CONTEXT_PARAMETER, tenant);
		} else {
			LOG.debug("Missing context parameter '" + TenantContextService.TENANT_HTTP_HEADER_NAME + "'.");
			// The exception names the HTTP header rather than the context param it would have
			// filled.
			throw new MissingContextParamException(TenantContextService.TENANT_HTTP_HEADER_NAME);
		}
	}
}
