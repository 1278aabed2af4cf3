package com.calvitro.commons.client;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

/**
 * The ServiceAwareRestClient is a GenericRestClient that can obtain its endpoint URI from the EndpointProvider by the
 * name of the current application and the name of a subservice, instead of an endpoint name.
 *
 * The name of the current application is taken from the property <code>hybris.current.service</code>.
 *
 * The ServiceAwareRestClient will talk to a subservice, as denoted by the property <code>subserviceName</code> of the client, within the service denoted by the property
 * <code>currentApplicationName</code>.
 */
public class ServiceAwareRestClient extends GenericRestClient implements InitializingBean {

	private static final Logger LOG = LoggerFactory.getLogger(ServiceAwareRestClient.class);

	/**
	 * The literal placeholder that is left when the property cannot be resolved.
	 */
	private static final String CURRENT_SERVICE_PLACEHOLDER = "${hybris.current.service}";

	@Value("${hybris.current.service}")
	private String currentApplicationName;

	private String subserviceName;

	@Override
	@SuppressWarnings("PMD.ExcessiveParameterList")
	public void afterPropertiesSet() throws Exception {

		// When property hybris.current.service is not defined, it is resolved literally into its placeholder.
		// In that case the current application name is treated as undefined.
		if (CURRENT_SERVICE_PLACEHOLDER.equals(currentApplicationName)) {
			currentApplicationName = null;
		}

		// An empty subservice name is treated as undefined.
		if (subserviceName != null && subserviceName.isEmpty()) {
			subserviceName = null;
		}

		// A subservice name needs the application name. With no subservice name, an endpoint name
		// must be set instead.
		if (getSubserviceName() != null) {
			if (getCurrentApplicationName() == null) {
				LOG.error("Rest client '" + this + "' has subservice name set to '" + getSubserviceName() + "', but current application name could not be determined.");
				LOG.error("Please check configuration property '" + CURRENT_SERVICE_PLACEHOLDER + "'.");
				throw new ServiceAwareRestClientMisconfigurationException("Current application name could not be determined for subservice client '" + getSubserviceName() + "'.");
			}
			LOG.info("Rest client '" + this + "' for subservice '" + getSubserviceName() + "' of application '" + getCurrentApplicationName() + "' ready.");
		} else {
			// Without a subservice name, an endpoint name is required
			if (getEndpointName() != null && !getEndpointName().isEmpty()) {
				LOG.info("Rest client '" + this + "' for endpoint '" + getEndpointName() + "' ready.");
			} else {
				throw new ServiceAwareRestClientMisconfigurationException("Neither endpoint nor subservice name set for rest client '" + this + "'.");
			}
		}
	}

	@Override
	protected URI resolveEndpoint(final String endpoint) {
		// Either name being null falls back to resolving by endpoint name.
		if (getSubserviceName() != null && getCurrentApplicationName() != null) {
			return getEndpointProvider().getConfiguredEndpoint(getCurrentApplicationName(), getSubserviceName());
		} else {
			// fallback to super class when subservice/application not configured
			return super.resolveEndpoint(endpoint);
		}
	}

	protected String getCurrentApplicationName() {
		return currentApplicationName;
	}

	public void setCurrentApplicationName(final String currentApplicationName) {
		this.currentApplicationName = currentApplicationName;
	}

	protected String getSubserviceName() {
		return subserviceName;
	}

	public void setSubserviceName(final String subserviceName) {
		this.subserviceName = subserviceName;
	}
}
