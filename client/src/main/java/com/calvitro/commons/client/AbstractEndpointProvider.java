/*
 * Builds RestCallBuilders on one shared Jersey client for a named endpoint, a configured
 * application/subservice endpoint or a raw URI. After Spring injection, afterPropertiesSet creates
 * that client with a pooled Apache HTTP connection manager, an optional logging filter and, when
 * the authentication flag is on, the signature filter. Each getEndpoint variant asks the subclass
 * to resolve the root URI, wraps a WebResource for it in a RestCallBuilder, and passes it through
 * init. init attaches the exception handler, any injected global response handlers and any
 * injected decorators.
 */
package com.calvitro.commons.client;

import com.calvitro.commons.security.impl.SignatureFilter;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.filter.LoggingFilter;
import com.sun.jersey.client.apache.ApacheHttpClient;
import com.sun.jersey.client.apache.config.DefaultApacheHttpClientConfig;

import java.net.URI;
import java.util.Collection;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

/**
 * EndpointProvider which is able to seamlessly apply the following configurations to created {@link RestCallBuilder}s:
 * <ul>
 * <li>custom {@link RestResponseHandler} and</li>
 * <li>custom {@link RestCallDecorator}</li>
 * </ul>
 * It also takes care for the path resolving with parameter replacement. Returned {@link RestCallBuilder}s have already been decorated with the stored
 * {@link RestCallDecorator}s and {@link RestResponseHandler}s.
 */
public abstract class AbstractEndpointProvider implements EndpointProvider, InitializingBean
{
	/**
	 * Spring placeholders read "key:default", so without these properties the pool allows 20
	 * connections per host and 60 in total, and waits 5000 ms for a free connection.
	 */
	private static final String MAX_CONNECTIONS_PER_HOST = "hybris.rest.client.httpclient.connectionManager.maxConnectionsPerHost:20";
	private static final String MAX_TOTAL_CONNECTIONS = "hybris.rest.client.httpclient.connectionManager.maxTotalConnections:60";
	private static final String TIMEOUT = "hybris.rest.client.httpclient.connectionManager.timeout:5000";
	/**
	 * Unlike the three keys above, this one carries no default value after the key.
	 */
	private static final String SECURITY_API_AUTHENTICATION = "hybris.security.api.authentication.enable";


	/**
	 * Assigned only in afterPropertiesSet, so every endpoint method needs that step to have run
	 * first; all builders returned by this provider share it.
	 */
	private Client client;

	@Autowired(required=true)
	private ClientConfig httpClientConfig;

	/**
	 * Optional, so it stays null when no decorator bean exists; init checks for that before
	 * iterating.
	 */
	@Autowired(required=false)
	private Collection<RestCallDecorator> restCallDecorators;

	/**
	 * Optional like the decorators; null means only the exception handler is attached.
	 */
	@Autowired(required=false)
	private Collection<RestResponseHandler> restResponseHandler;

	@Autowired(required=false)
	@Qualifier("hybrisCommonsRestClientLoggingFilter")
	private LoggingFilter loggingFilter;

	@Autowired(required = true)
	private SignatureFilter signatureFilter;

	@Value("${" + MAX_CONNECTIONS_PER_HOST + "}")
	private Integer maxConnectionsPerHost;

	@Value("${" + MAX_TOTAL_CONNECTIONS + "}")
	private Integer maxTotalConnections;

	@Value("${" + TIMEOUT + "}")
	private Long connectionManagerTimeout;
	
	@Value("${" + SECURITY_API_AUTHENTICATION + "}")
	private String isApiAuthenticationEnabled;

	public AbstractEndpointProvider()
	{
	}

  public void afterPropertiesSet() {
      client = buildClient();

      // The flag is compared ignoring case, so "TRUE" or "True" also turn on request signing; any
      // other value leaves the signature filter off.
      if(isApiAuthenticationEnabled.equalsIgnoreCase("true")) {
      // The filter receives the client's provider registry before it is installed on that same
      // client.
      signatureFilter.setProviders(client.getProviders());
      client.addFilter(signatureFilter);
      }
		}

	/**
	 * Returns the {@link URI} of the endpoint (root).
	 *
	 * @param endpointName the name of the endpoint
	 * @return the endpoint uri
	 */
	protected abstract URI resolveEndpointRoot(String endpointName);

	/**
	 * Returns the {@link URI} of the sub endpoint (root).
	 *
	 * @param appName the name of the application
	 * @param subName the name of the subservice
	 * @return the endpoint uri
	 */
	protected abstract URI resolveConfiguredEndpointRoot(String appName, String subName);

	protected abstract URI resolveEndpoint(URI uri);

	protected Client buildClient() {

		// Only a null config leads to a fresh DefaultApacheHttpClientConfig; an injected one is
		// used as is.
		if(httpClientConfig  == null) {
			httpClientConfig  =new DefaultApacheHttpClientConfig();
		}
		ApacheHttpClient httpClient = ApacheHttpClient.create(httpClientConfig );

    	// Replaces the HTTP client's connection manager with a thread-safe pool, so concurrent
    	// calls through the shared client reuse connections within the per-host and total limits.
    	final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
    	connectionManager.getParams().setDefaultMaxConnectionsPerHost(getMaxConnectionsPerHost());
    	connectionManager.getParams().setMaxTotalConnections(getMaxTotalConnections());
    	httpClient.getClientHandler().getHttpClient().setHttpConnectionManager(connectionManager);
    	// Milliseconds a request waits to obtain a connection from the pool.
    	httpClient.getClientHandler().getHttpClient().getParams().setConnectionManagerTimeout(getConnectionManagerTimeout());
    	if (loggingFilter != null){
        httpClient.addFilter(loggingFilter);
    	}
		return httpClient;
	}

	@Override
	public RestCallBuilder getEndpoint(final String endpointName, final String path, final Object[] pathParams)
	{
		// The subclass maps the name to a root URI; path and pathParams go to the RestCallBuilder
		// for parameter replacement.
		final URI endpoint = resolveEndpointRoot(endpointName);
		return init(new RestCallBuilder(this.resource(endpoint), path, pathParams));
	}

	@Override
	public RestCallBuilder getConfiguredEndpoint(final String appName, final String subName, final String path, final Object[] pathParams)
	{
		// Same as the named variant, except the root comes from the application and subservice
		// names.
		URI endpoint = resolveConfiguredEndpointRoot(appName, subName);
		return init(new RestCallBuilder(this.resource(endpoint), path, pathParams));
	}

	@Override
	public RestCallBuilder getEndpoint(URI uri)
	{
		if(uri == null)
		{
			throw new IllegalArgumentException("Uri must not be null.");
		}

		// The given URI is replaced by the subclass's resolved form; this variant takes no path or
		// parameters.
		uri = this.resolveEndpoint(uri);
		return init(new RestCallBuilder(this.resource(uri)));
	}

	/**
	 * Creates the {@link WebResource} for the given URI.
	 * 
	 * @param uri
	 *           the rest's endpoint
	 * @return the fresh {@link WebResource}
	 */
	private WebResource resource(final URI uri)
	{
		return this.client.resource(uri);
	}

	private RestCallBuilder init(final RestCallBuilder restCallBuilder)
	{
		 // ExceptionRestResponseHandler is added first, then the global handlers in the
		 // collection's iteration order; each add returns the builder to continue with.
		 RestCallBuilder ret = restCallBuilder.add(ExceptionRestResponseHandler.INSTANCE);
     if (restResponseHandler != null) {
         for (final RestResponseHandler globalHandler : restResponseHandler) {
             ret = ret.add(globalHandler);
         }
     }
     // Decorators run after all handlers are added, each receiving the builder the previous one
     // returned, so a later decorator works on an earlier one's result.
     if (restCallDecorators != null) {
         for (final RestCallDecorator rcd : restCallDecorators) {
             ret = rcd.decorate(ret);
         }
     }
		return ret;
	}

  protected final Client getClient() {
		return client;
	}

  public Collection<RestCallDecorator> getRestCallDecorators() {
      return restCallDecorators;
  }

  public void setRestCallDecorators(final Collection<RestCallDecorator> restCallDecorators) {
      this.restCallDecorators = restCallDecorators;
  }

  public Collection<RestResponseHandler> getRestResponseHandler() {
      return restResponseHandler;
  }

  public void setRestResponseHandler(final Collection<RestResponseHandler> restResponseHandler) {
      this.restResponseHandler = restResponseHandler;
  }

  public int getMaxConnectionsPerHost() {
  	return maxConnectionsPerHost;
  }

  public int getMaxTotalConnections() {
  	return maxTotalConnections;
  }

  public void setMaxConnectionsPerHost(final int maxConnectionsPerHost) {
  	this.maxConnectionsPerHost = maxConnectionsPerHost;
  }

  public void setMaxTotalConnections(final int maxConnections) {
  	this.maxTotalConnections = maxConnections;
  }

  public long getConnectionManagerTimeout() {
      return connectionManagerTimeout;
  }

  public void setConnectionManagerTimeout(final long connectionManagerTimeout) {
      this.connectionManagerTimeout = connectionManagerTimeout;
  }

  public LoggingFilter getLoggingFilter()
  {
      return loggingFilter;
  }

  public void setLoggingFilter(LoggingFilter loggingFilter)
  {
      this.loggingFilter = loggingFilter;
  }

	public void setSignatureFilter(final SignatureFilter signatureFilter) {
		this.signatureFilter = signatureFilter;
	}

}
