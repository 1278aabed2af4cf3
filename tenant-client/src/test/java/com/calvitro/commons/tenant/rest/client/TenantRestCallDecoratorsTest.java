/*
 * One DefaultContext is shared by the Spring beans, and every RestCallDecorator bean is handed to
 * a GenericRestClient that calls a loopback server which records request headers. The test sets
 * tenant, locale and user params on the context and checks that they arrive as X-tenantId,
 * X-Locale and X-User. A second call checks that a tenant header set by the caller survives and
 * that an empty user value adds no header.
 */
package com.calvitro.commons.tenant.rest.client;

import static org.junit.Assert.assertEquals;

import com.calvitro.commons.client.ExceptionRestResponseHandler;
import com.calvitro.commons.client.GenericRestClient;
import com.calvitro.commons.client.RestCallDecorator;
import com.calvitro.commons.client.RestCallDecoratorRegistry;
import com.calvitro.commons.client.RestResponseHandlerRegistry;
import com.calvitro.commons.client.SimpleEndpointProvider;
import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.impl.DefaultContext;
import com.calvitro.commons.context.impl.DefaultLocaleService;
import com.calvitro.commons.tenant.MultiTenantContextService;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

import javax.ws.rs.client.ClientBuilder;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class TenantRestCallDecoratorsTest {

    /**
     * Volatile because the server thread writes it and the test thread reads it after each call.
     */
    private volatile Headers received;

    @Test
    public void tenantLocaleAndContextHeadersReachTheServer() throws Exception {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The "/" context catches every path, including /orders, and answers 204 with no body.
        server.createContext("/", exchange -> {
            received = exchange.getRequestHeaders();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext()) {
            final DefaultContext context = new DefaultContext();
            // The same instance is registered so that the decorators read the params the test sets
            // at 524 to 526.
            spring.registerBean(Context.class, () -> context);
            spring.registerBean(MultiTenantContextService.class, () -> new MultiTenantContextService(context));
            spring.registerBean("localeService", DefaultLocaleService.class, bd -> bd.getPropertyValues().add("context", context));
            spring.registerBean(MultiTenantRestCallDecorator.class);
            spring.registerBean(LocaleRestCallDecorator.class);
            // This decorator is configured to copy the context attribute "user" into an X-User
            // header.
            spring.registerBean(ContextBasedRestCallDecorator.class, bd -> bd.getPropertyValues()
                    .add("contextAttribute", "user").add("headerName", "X-User"));
            // Refreshing creates the beans; getBeansOfType below depends on this step.
            spring.refresh();

            final SimpleEndpointProvider endpointProvider = new SimpleEndpointProvider();
            endpointProvider.setEndpointURI(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            final RestResponseHandlerRegistry handlers = new RestResponseHandlerRegistry();
            handlers.registerHandler(ExceptionRestResponseHandler.INSTANCE);
            final RestCallDecoratorRegistry decorators = new RestCallDecoratorRegistry();
            // Collects the three decorator beans registered above, whatever their type.
            decorators.setDecorators(new ArrayList<>(spring.getBeansOfType(RestCallDecorator.class).values()));
            final GenericRestClient client = new GenericRestClient();
            client.setHttpClient(ClientBuilder.newClient());
            client.setEndpointProvider(endpointProvider);
            client.setRestResponseHandlerRegistry(handlers);
            client.setRestCallDecoratorRegistry(decorators);

            context.setParam("tenant", "tenant1");
            context.setParam("locale", Locale.US);
            context.setParam("user", "alice");
            // A 204 answer has no body, so the String result is not checked; only the recorded
            // headers matter.
            client.call("/orders").get(String.class);
            assertEquals("tenant1", received.getFirst("X-tenantId"));
            // Locale.US arrives as its language tag, with a hyphen rather than an underscore.
            assertEquals("en-US", received.getFirst("X-Locale"));
            assertEquals("alice", received.getFirst("X-User"));

            // a tenant header the caller set stays; an empty context value adds no header
            context.setParam("user", "");
            // The caller's own X-tenantId is expected to win over the tenant from the context.
            client.call("/orders").header("X-tenantId", "other").get(String.class);
            assertEquals("other", received.getFirst("X-tenantId"));
            // An empty context value is expected to produce no X-User header at all, not an empty
            // one.
            assertEquals(null, received.getFirst("X-User"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
