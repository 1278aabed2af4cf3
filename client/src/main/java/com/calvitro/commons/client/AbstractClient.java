package com.calvitro.commons.client;

import java.net.URI;

import javax.ws.rs.core.Response.Status.Family;
import javax.ws.rs.core.Response.StatusType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Basic rest client class.
 */
public abstract class AbstractClient
{
	/**
	 * HTTP 422 Unprocessable entity.
	 */
	public static final int UNPROCESSABLE_ENTITY_CODE = Status.UNPROCESSABLE_ENTITY.getStatusCode();
	/**
	 * HTTP 424 Failed dependency.
	 */
	public static final int FAILED_DEPENDENCY_CODE = Status.FAILED_DEPENDENCY.getStatusCode();
	/**
	 * Hybris Rest http status codes.
	 *
	 */
	public static enum Status implements StatusType
	{
		/**
		 * Both codes sit in the 4xx client-error family, so generic family checks treat them like
		 * any other client error.
		 */
		UNPROCESSABLE_ENTITY(422, Family.CLIENT_ERROR, "Unprocessable entity."), FAILED_DEPENDENCY(424, Family.CLIENT_ERROR,
				"Failed dependency.");

		/**
		 * The misspelt field name is private to this enum; callers only see getStatusCode().
		 */
		private final int statucCode;
		private final Family family;
		private final String reason;

		Status(final int statucCode, final Family family, final String reasonPhrase)
		{
			this.statucCode = statucCode;
			this.family = family;
			this.reason = reasonPhrase;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getStatusCode()
		{
			return this.statucCode;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Family getFamily()
		{
			return family;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String getReasonPhrase()
		{
			return this.reason;
		}
	}

	/**
	 * Field injection means endpointProvider stays null until the container injects it or
	 * setEndpointProvider is called; any call() before that fails.
	 */
	@Autowired
	@Qualifier("endpointProvider")
	private EndpointProvider endpointProvider;
	/**
	 * Built once per client instance and reused for every call, so handle() overrides apply to all
	 * builders this client creates.
	 */
	private final RestResponseHandler restResponseHandlerAdapter;

	public AbstractClient()
	{
		this.restResponseHandlerAdapter = new ClientEnablingRestResponseHandler();
	}

	/**
	 * Returns endpoints/service name this client should work against (so an appropriate endpoint url can be looked up when
	 * actually doing a call).
	 * 
	 * @return the endpoint name
	 */
	protected abstract String getEndpointName();

	/**
	 * Path parameters are passed through to the endpoint provider for substitution into the path;
	 * the builder comes back already initialized with this client's handler.
	 */
	protected final RestCallBuilder call(final String path, final Object... pathParams)
	{
		return init(createEndpoint(path, pathParams));
	}

	/**
	 * Creates a (basic {@link RestCallBuilder} to be further decorated by this client and executed. Subclasses may override
	 * this to introduce more (specialized) types of endpoints.
	 * 
	 * @param path
	 *           path to the resource
	 * @param pathParams
	 *           path parameters to replace
	 * @return new rest call builder
	 */
	RestCallBuilder createEndpoint(final String path, final Object... pathParams)
	{
		return getEndpointProvider().getEndpoint(getEndpointName(), path, pathParams);
	}

	protected final RestCallBuilder call(final URI uri)
	{
		// The URI variant skips getEndpointName(), so it works even when a subclass has no
		// endpoint name.
		return init(this.getEndpointProvider().getEndpoint(uri));
	}

	/**
	 * Initializes the endpoint we will send our call to with some other settings (especially response
	 * handlers).
	 *
	 * @param restCallBuilder
	 *           the endpoint to work on
	 * @return the endpoint we did pass in
	 */
	protected RestCallBuilder init(final RestCallBuilder restCallBuilder)
	{
		// Decoration runs before the handler is added, so decorators see the builder without this
		// client's handler.
		return decorate(restCallBuilder).add(this.restResponseHandlerAdapter);
	}

	/**
	 * Just decorates the endpoint we will be making our calls against. Does nothing by default, but
	 * allows subclasses to add some more information.
	 * 
	 * @param restCallBuilder
	 *           the endpoint to decorate
	 * @return the decorated endpoint
	 */
	protected RestCallBuilder decorate(final RestCallBuilder restCallBuilder)
	{
		return restCallBuilder;
	}

	/**
	 * Response handler for a client.
	 * @param response the response
	 * @return the response
	 * @throws RestResponseException if things went wrong (more specific and then RuntimeExcpetion)
	 */
	protected <T> RestResponse<T> handle(final RestResponse<T> response) throws RestResponseException
	{
		return response;
	}

	/**
	 * {@link RestResponseHandler} that basically serves as a delegate to the containing {@link AbstractClient}.
	 *
	 */
	private final class ClientEnablingRestResponseHandler implements RestResponseHandler {

		@Override
		public <T> RestResponse<T> handle(final RestResponse<T> response) throws RestResponseException {
			// Delegates to the enclosing instance so a subclass override of handle() takes effect
			// without registering a new handler.
			return AbstractClient.this.handle(response);
		}
	}

	public EndpointProvider getEndpointProvider()
	{
		return endpointProvider;
	}

	public void setEndpointProvider(EndpointProvider endpointProvider)
	{
		this.endpointProvider = endpointProvider;
	}

}
