package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.ApiKeyProvider;
import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.util.ConversionUtil;
import com.calvitro.commons.security.util.HybrisSignatureUtil;
import com.calvitro.commons.security.util.TimestampHeaderUtil;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.util.List;

import javax.ws.rs.ext.Providers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter implementation for signing {@link ClientRequest}. Implements the
 * {@link ClientFilter#handle(ClientRequest)} method to extract information from request and sign
 * the {@link ClientRequest}.
 * 
 * A newly generated client signature per operation will be injected by the filter into the
 * ClientRequest as X-Signature header.
 * 
 */
public class SignatureFilter extends ClientFilter {

	/** Logger instance for this class. */
	private static final Logger LOG = LoggerFactory.getLogger(SignatureFilter.class);

	/** {@link TimestampHeaderUtil} for generating X-Timestamp headers */
	private TimestampHeaderUtil timestampHeaderUtil;

	/** Implementation of {@link ApiKeyProvider} to retrieve api key */
	private ApiKeyProvider keyProvider;

	/** Implementation of {@link Providers} which to be used for retrieving entity. */
	private Providers providers;

	/**
	 * It handles the {@link ClientRequest} and signs it. It extracts the current tenant from request
	 * which is used for fetching the apiKey. It uses {@link HybrisSignatureUtil} to derive at
	 * signature.
	 * 
	 * 
	 * @param clientRequest
	 *            original request
	 * @return ClientResponse
	 * @throws ClientHandlerException
	 */
	@Override
	public ClientResponse handle(final ClientRequest clientRequest) throws ClientHandlerException {

		// Any failure to find the tenant or key sends the request on unsigned rather than failing
		// it.
		char[] apiKey = null;

		try {
			final String currentTenant = getTenantIdFromRequest(clientRequest);
			apiKey = keyProvider.getKey(currentTenant);
		} catch (final HybrisSignatureException e) {
			LOG.warn("Exception occurred while trying to retrieve api key. Cannot proceed signing the request",
					e);
			return getNext().handle(clientRequest);
		}

		// A request that already has an X-Signature header is not signed again, and a blank key
		// also leaves it unsigned.
		if (ConversionUtil.hasText(apiKey)
				&& !clientRequest.getHeaders().containsKey("X-Signature")) {
			final HybrisRequestWrapper requestWrapper = new HybrisRequestWrapper(clientRequest,
					timestampHeaderUtil, providers);

			// Only the URI path is passed here, without query or host.
			HybrisSignatureUtil.sign(requestWrapper, apiKey, clientRequest.getURI().getPath());
		}

		return getNext().handle(clientRequest);
	}

	/**
	 * Parse request message and extract tenant value
	 * 
	 * @param clientRequest
	 *            original request
	 * @return tenant
	 * @throws HybrisSignatureException
	 */
	@SuppressWarnings("unchecked")
	private String getTenantIdFromRequest(final ClientRequest clientRequest)
			throws HybrisSignatureException {

		final List<Object> tenant = (List<Object>) clientRequest.getHeaders().get(
				"X-tenantId");

		// Zero or several X-tenantId values are treated as no tenant, and the request then goes
		// out unsigned.
		if (tenant != null && tenant.size() == 1) {
			return String.valueOf(tenant.get(0));
		}

		throw new HybrisSignatureException("Cannot retrieve tenant from request header");
	}

	/**
	 * Setter method to inject a {@link ApiKeyProvider}
	 * 
	 * @param keyProvider
	 */
	public void setKeyProvider(final ApiKeyProvider keyProvider) {
		this.keyProvider = keyProvider;
	}

	/**
	 * Setter method to inject a {@link Providers}
	 * 
	 * @param providers
	 */
	public void setProviders(final Providers providers) {
		this.providers = providers;
	}

	/**
	 * Setter method to inject a {@link TimestampHeaderUtil}
	 *
	 * @param timestampHeaderUtil
	 */
	public void setTimestampHeaderUtil(final TimestampHeaderUtil timestampHeaderUtil) {
		this.timestampHeaderUtil = timestampHeaderUtil;
	}
}
