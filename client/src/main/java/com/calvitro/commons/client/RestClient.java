package com.calvitro.commons.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

/**
 * Basic implementation of an AbstractClient instance.
 */
public class RestClient extends AbstractClient implements BeanNameAware, InitializingBean
{
	/**
	 * Spring leaves this literal in the field when the property cannot be resolved, which
	 * afterPropertiesSet checks for.
	 */
	private static final String PROPVAL = "${hybris.current.service}";
	@Value(PROPVAL)
	private String currentApplicationName;
	private String endpointName;
	private String subserviceName;

	@Override
	public void afterPropertiesSet()
	{
	  // apparently, spring still transfers the contents of PROPVAL to us, if no value can be looked up.
	  if (PROPVAL.equals(this.currentApplicationName)) this.currentApplicationName = null;

		// setBeanName runs before afterPropertiesSet, so an empty name set explicitly may already
		// have been replaced by the bean name.
		if(this.subserviceName != null && this.subserviceName.isEmpty())
		{
			// treat an empty subservice name as unset.
			this.subserviceName = null;
		}

		final Logger logger = LoggerFactory.getLogger(this.getClass());

  	if(this.getSubserviceName() != null)
  	{
  		// A subservice client can only be resolved against the current application, so startup
  		// fails rather than at first call.
  		if(this.getCurrentApplicationName() == null)
  		{
  			logger.error("Rest client '" + this + "' has subservice name set to '" + this.getSubserviceName()
  			+ "', but current application name could not be determined.");
  			logger.error("Please check configuration property '" + PROPVAL + "'.");
  			throw new RestClientMisconfigurationException("Current application name could not be determined for subservice client '"
  			    + this.getSubserviceName() + "'.");
  		}

      logger.info("Rest client '" + this + "' for subservice '" + this.getSubserviceName() + "' of application '" + this.getCurrentApplicationName() + "' ready.");
  	}
  	else
  	{
			// Endpoint mode needs a non-empty endpoint name; with no subservice either, the client
			// could not address any service.
			if(this.getEndpointName() == null || this.getEndpointName().isEmpty())
			{
        // no subservice and no endpoint name set - bad idea.
        throw new RestClientMisconfigurationException("Neither endpoint nor subservice name set for rest client '" + this + "'.");
			}
      logger.info("Rest client '" + this + "' for endpoint '" + this.getEndpointName() + "' ready.");
  	}


	}

	/**
	 * @return endpoint name for the REST service this client connects to.
	 */
	@Override
	public String getEndpointName()
	{
		return endpointName;
	}

	/**
	 * Overwrite endpointName for a subservice-based endpoint.
	 */
	@Override
	RestCallBuilder createEndpoint(final String path, final Object... pathParams) {
		// return overwritten endpoint if subservice name is set.
		if(this.getSubserviceName() != null && this.getCurrentApplicationName() != null) {
			return this.getEndpointProvider().getConfiguredEndpoint(this.getCurrentApplicationName(), this.getSubserviceName(), path, pathParams);
		}
		else
		{
			return super.createEndpoint(path, pathParams);
		}
	}

	@Override
	public void setBeanName(String name) {
		// An explicitly set, non-empty subservice name takes precedence over the bean name.
		// Because any container-managed bean gets a name, this mostly makes the subservice branch
		// the default.
		if(this.subserviceName == null || "".equals(this.subserviceName))
		{
			// automatically set subservice name to bean name.
			this.subserviceName = name;
			LoggerFactory.getLogger(this.getClass()).debug("Using bean name '" + this.subserviceName + "' as subservice name.");
		}
	}

	/**
	 * Returns the name which is used to identify the current applications' part in the configuration.
	 *
	 * @return the current application name or <code>null</code> if not set / could not be discovered
	 */
	public String getCurrentApplicationName()
	{
		return currentApplicationName;
	}

  /**
   *
   * Sets the name which is used to identify the current applications' part in the configuration. May be <code>null</code>, for instance
   * if further discovery failed. In that case, only absolutely configured ('live') endpoints can be used.
   *
   * @param currentApplicationName
   * the application name to use within the endpoint build-up
   */
	public void setCurrentApplicationName(final String currentApplicationName)
	{
		this.currentApplicationName = currentApplicationName;
	}

	public String getSubserviceName() {
		return subserviceName;
	}

	public void setSubserviceName(String subserviceName) {
		this.subserviceName = subserviceName;
	}

	public void setEndpointName(final String endpointName)
	{
		this.endpointName = endpointName;
	}

}
