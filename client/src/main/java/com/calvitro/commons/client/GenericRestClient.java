package com.calvitro.commons.client;

import java.net.URI;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.UriBuilder;

/**
 * REST client that resolves its endpoint through an {@link EndpointProvider} and hands its
 * response handlers and call decorators to every call it builds.
 */
public class GenericRestClient {

    /**
     * None of these is checked; call throws NullPointerException if the client, the provider or
     * either registry was not set.
     */
    private Client httpClient;
    private EndpointProvider endpointProvider;
    private RestResponseHandlerRegistry restResponseHandlerRegistry;
    private RestCallDecoratorRegistry restCallDecoratorRegistry;
    private String endpointName;

    /**
     * A call to the path below this client's endpoint; the path parameters fill the path's
     * templates in order.
     */
    public RestCallBuilder call(final String path, final Object... pathParams) {
        // Templates are filled in order, e.g. path "orders/{id}" with 42 gives ".../orders/42";
        // build throws if there are fewer values than templates.
        final URI uri = UriBuilder.fromUri(resolveEndpoint(getEndpointName())).path(path).build(pathParams);
        return call(new RestCallBuilder(httpClient.target(uri)));
    }

    /**
     * The given URI goes through the endpoint provider before a target is created for it.
     */
    public RestCallBuilder call(final URI uri) {
        return call(new RestCallBuilder(httpClient.target(getEndpointProvider().getEndpoint(uri))));
    }

    /**
     * The builder gets copies of this client's handlers and decorators, so what a call adds stays
     * with that call.
     */
    public RestCallBuilder call(final RestCallBuilder restCallBuilder) {
        restCallBuilder.registerRestResponseHandlers(restResponseHandlerRegistry.getHandlers());
        restCallBuilder.registerRestCallDecorators(restCallDecoratorRegistry.getDecorators());
        return restCallBuilder;
    }

    /**
     * Protected so subclasses can resolve the endpoint name another way.
     */
    protected URI resolveEndpoint(final String endpoint) {
        return getEndpointProvider().getEndpoint(endpoint);
    }

    public void setHttpClient(final Client httpClient) {
        this.httpClient = httpClient;
    }

    public EndpointProvider getEndpointProvider() {
        return endpointProvider;
    }

    public void setEndpointProvider(final EndpointProvider endpointProvider) {
        this.endpointProvider = endpointProvider;
    }

    public void setRestResponseHandlerRegistry(final RestResponseHandlerRegistry restResponseHandlerRegistry) {
        this.restResponseHandlerRegistry = restResponseHandlerRegistry;
    }

    public void setRestCallDecoratorRegistry(final RestCallDecoratorRegistry restCallDecoratorRegistry) {
        this.restCallDecoratorRegistry = restCallDecoratorRegistry;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public void setEndpointName(final String endpointName) {
        this.endpointName = endpointName;
    }
}
