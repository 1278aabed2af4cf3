/*
 * Starts the JDK's HttpServer on loopback with an ephemeral port; it serves items as XML, echoes
 * the X-tenantId request header, and answers 404 for unknown ids. A Spring context holds a
 * DefaultContext, the tenant service built on it and the multi-tenant call decorator.
 * GenericRestClient is wired with endpoint properties, the exception response handler and that
 * decorator. After the current tenant is set, three ids are requested; the missing third one is
 * printed through the unwrapped RestCallException. The server is stopped whatever happens.
 */
package com.calvitro.commons.example;

import com.calvitro.commons.client.ExceptionRestResponseHandler;
import com.calvitro.commons.client.GenericRestClient;
import com.calvitro.commons.client.RestCallDecoratorRegistry;
import com.calvitro.commons.client.RestCallException;
import com.calvitro.commons.client.RestResponseException;
import com.calvitro.commons.client.RestResponseHandlerRegistry;
import com.calvitro.commons.client.StaticEndpointProvider;
import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.impl.DefaultContext;
import com.calvitro.commons.tenant.MultiTenantContextService;
import com.calvitro.commons.tenant.TenantContextService;
import com.calvitro.commons.tenant.rest.client.MultiTenantRestCallDecorator;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.client.ClientBuilder;
import javax.xml.bind.annotation.XmlRootElement;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts a small item service on loopback and calls it through {@link GenericRestClient} for two
 * items and one missing item, as the current tenant.
 */
public final class RestClientExample {

    /** An item as the service sends it. */
    @XmlRootElement
    public static class Item {
        /**
         * Public fields are bound by JAXB by default, and their names match the elements the
         * server writes.
         */
        public String id;
        public String name;
        public String tenant;
    }

    /**
     * Only main is used, so no instances are made.
     */
    private RestClientExample() {
    }

    public static void main(final String[] args) throws Exception {
        final Map<String, String> items = new HashMap<>();
        items.put("1", "chair");
        items.put("2", "table");
        // Port 0 asks for a free port, read back later through getAddress; backlog 0 leaves the
        // queue size to the system.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/shop/items/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            // The id is the last path segment, e.g. "/shop/items/3" gives "3".
            final String id = path.substring(path.lastIndexOf('/') + 1);
            final String name = items.get(id);
            // The body is built even for an unknown id, but it is written only when a name was
            // found.
            final byte[] body = ("<item><id>" + id + "</id><name>" + name + "</name><tenant>"
                    + exchange.getRequestHeaders().getFirst("X-tenantId") + "</tenant></item>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
            // -1 means no response body for the 404; otherwise the fixed length of the body is
            // sent.
            exchange.sendResponseHeaders(name == null ? 404 : 200, name == null ? -1 : body.length);
            if (name != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange so the client's response completes.
            exchange.close();
        });
        server.start();

        // The try-with-resources closes the Spring context, and the finally block stops the server
        // even if a call fails.
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext()) {
            final DefaultContext context = new DefaultContext();
            // The tenant service and the bean share this one DefaultContext instance, so a tenant
            // set through the service is seen through the Context bean.
            spring.registerBean(Context.class, () -> context);
            spring.registerBean(MultiTenantContextService.class, () -> new MultiTenantContextService(context));
            // Registered by class only, so Spring creates this bean itself.
            spring.registerBean(MultiTenantRestCallDecorator.class);
            // refresh must follow all registrations and precede any getBean call.
            spring.refresh();

            final Properties properties = new Properties();
            // The "shop." prefix matches the endpoint name set on the client; the context "shop"
            // plus "/items/{id}" reaches the "/shop/items/" handler on the server's actual port.
            properties.setProperty("shop.host", "127.0.0.1");
            properties.setProperty("shop.port", String.valueOf(server.getAddress().getPort()));
            properties.setProperty("shop.context", "shop");
            final StaticEndpointProvider endpointProvider = new StaticEndpointProvider();
            endpointProvider.setProperties(properties);
            final RestResponseHandlerRegistry handlers = new RestResponseHandlerRegistry();
            // With this handler the 404 for id "3" is expected to surface as the
            // RestResponseException caught in the loop.
            handlers.registerHandler(ExceptionRestResponseHandler.INSTANCE);
            final RestCallDecoratorRegistry decorators = new RestCallDecoratorRegistry();
            decorators.registerDecorator(spring.getBean(MultiTenantRestCallDecorator.class));

            final GenericRestClient client = new GenericRestClient();
            client.setHttpClient(ClientBuilder.newClient());
            client.setEndpointProvider(endpointProvider);
            client.setRestResponseHandlerRegistry(handlers);
            client.setRestCallDecoratorRegistry(decorators);
            client.setEndpointName("shop");

            // Set before the loop so every call runs for "tenant1".
            spring.getBean(TenantContextService.class).setCurrentTenant("tenant1");
            for (final String id : new String[] {"1", "2", "3"}) {
                try {
                    // The "{id}" placeholder is filled from the argument, and the XML body is read
                    // into an Item.
                    final Item item = client.call("/items/{id}", id).get(Item.class).result();
                    System.out.println("item " + item.id + ": " + item.name + " (tenant " + item.tenant + ")");
                } catch (final RestResponseException e) {
                    try {
                        // unwrap is expected to throw the underlying RestCallException, whose
                        // message is printed instead of the item.
                        e.unwrap();
                    } catch (final RestCallException failed) {
                        System.out.println("item " + id + ": " + failed.getMessage());
                    }
                }
            }
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
