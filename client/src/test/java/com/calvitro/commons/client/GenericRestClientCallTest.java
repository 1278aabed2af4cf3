/*
 * Drives GenericRestClient end to end against one local HTTP server started for the whole class.
 * The tests cover methods with path templates, query parameters and bodies, how failed statuses
 * unwrap, per-call status handlers, a service-aware client routed through a gateway, and
 * decorators that add headers. The server keeps the last exchange and request body in static
 * fields, and the tests read them right after each call. The calls therefore depend on running one
 * after another. setUp builds a fresh client for each test through the client helper, with
 * ExceptionRestResponseHandler as its only response handler.
 */
package com.calvitro.commons.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvitro.commons.client.decorator.defaults.AcceptsDefaultRestCallDecorator;
import com.calvitro.commons.client.decorator.defaults.RequestIDRestCallDecorator;
import com.calvitro.commons.client.external.ExternalEndpointProvider;
import com.calvitro.commons.client.security.SimpleHttpServer;
import com.calvitro.commons.context.impl.DefaultContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls through {@link GenericRestClient} against a local HTTP server that answers every call with
 * an item naming the method and URI it received, 404 under /missing and 500 under /broken.
 */
public class GenericRestClientCallTest {

    /**
     * XML root element that the server's response binds to; JAXB needs the public no-argument
     * constructor and the public field to unmarshal it.
     */
    @XmlRootElement
    public static class Item {
        public String name;

        public Item() {
        }

        Item(final String name) {
            this.name = name;
        }
    }

    /**
     * Volatile because the handler writes these on a server thread and the test thread reads them
     * after the call returns.
     */
    private static volatile HttpExchange lastExchange;
    private static volatile String lastBody;

    private GenericRestClient client;

    @BeforeClass
    public static void startServer() throws IOException {
        SimpleHttpServer.startServer("/", exchange -> {
            lastExchange = exchange;
            // Read before answering; a request without an entity, such as the PUT below, leaves
            // this as an empty string.
            lastBody = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            final String path = exchange.getRequestURI().getPath();
            // Status by path: a path containing /missing gets 404, /broken gets 500, anything else
            // 200. Error responses still carry the item body naming the method and URI.
            final int status = path.contains("/missing") ? 404 : path.contains("/broken") ? 500 : 200;
            final byte[] body = ("<item><name>" + exchange.getRequestMethod() + ' ' + exchange.getRequestURI()
                    + "</name></item>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/xml");
            // The length is declared before writing, so the whole byte array must be written
            // before close.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }, 0);
    }

    @AfterClass
    public static void stopServer() {
        SimpleHttpServer.stopServer();
    }

    @Before
    public void setUp() {
        final Properties properties = new Properties();
        // Host, port and context sit under the endpoint name "shop". The URIs expected below, such
        // as /api/items/42/price, show the context becoming the first path segment.
        properties.setProperty("shop.host", "127.0.0.1");
        properties.setProperty("shop.port", String.valueOf(SimpleHttpServer.getPort()));
        properties.setProperty("shop.context", "api");
        final StaticEndpointProvider endpointProvider = new StaticEndpointProvider();
        endpointProvider.setProperties(properties);
        client = client(endpointProvider, new GenericRestClient());
        client.setEndpointName("shop");
    }

    /**
     * Generic so a subclass such as ServiceAwareRestClient comes back with its own type. All four
     * collaborators are set because call dereferences the HTTP client, the endpoint provider and
     * both registries.
     */
    private static <C extends GenericRestClient> C client(final EndpointProvider endpointProvider, final C client) {
        final RestResponseHandlerRegistry handlers = new RestResponseHandlerRegistry();
        handlers.registerHandler(ExceptionRestResponseHandler.INSTANCE);
        client.setHttpClient(ClientBuilder.newClient());
        client.setEndpointProvider(endpointProvider);
        client.setRestResponseHandlerRegistry(handlers);
        client.setRestCallDecoratorRegistry(new RestCallDecoratorRegistry());
        return client;
    }

    @Test
    public void getPostPutAndDeleteReachTheServerWithTheirParameters() throws RestResponseException {
        // Path parameters fill the templates in order, so 42 and "price" give /api/items/42/price,
        // and the query parameter is appended as ?currency=EUR.
        final RestResponse<Item> got = client.call("/items/{id}/{part}", 42, "price").queryParam("currency", "EUR")
                .accept(MediaType.APPLICATION_XML_TYPE).get(Item.class);
        assertEquals(200, got.getStatusCode());
        assertEquals("GET /api/items/42/price?currency=EUR", got.result().name);

        final Item posted = client.call("/items").type(MediaType.APPLICATION_XML_TYPE).post(Item.class, new Item("chair"))
                .result();
        assertEquals("POST /api/items", posted.name);
        // The marshalled element in the request body shows the Item was sent as XML.
        assertTrue(lastBody, lastBody.contains("<name>chair</name>"));
        assertEquals("application/xml", lastExchange.getRequestHeaders().getFirst("Content-Type"));

        // put() without an entity, which the empty body assertion below confirms.
        assertEquals(200, client.call("/items/{id}", 7).put().getStatusCode());
        assertEquals("PUT", lastExchange.getRequestMethod());
        assertEquals("", lastBody);

        assertEquals(200, client.call("/items/{id}", 7).delete().getStatusCode());
        assertEquals("DELETE /api/items/7", lastExchange.getRequestMethod() + ' ' + lastExchange.getRequestURI());
    }

    @Test
    public void failedCallsUnwrapToTheirExceptions() {
        // Through ExceptionRestResponseHandler, 404 unwraps to a RestCallException and 500 to a
        // RestServerException.
        assertUnwrapsTo(RestCallException.class, 404, "/missing");
        assertUnwrapsTo(RestServerException.class, 500, "/broken");

        try {
            // The handler added here builds an IllegalStateException with "gone" as its message
            // for this call's 404.
            client.call("/missing").onStatus(404, IllegalStateException.class, "gone").get(Item.class);
            fail("404 must fail");
        } catch (final RestResponseException e) {
            try {
                e.unwrap(IllegalStateException.class);
            } catch (final IllegalStateException expected) {
                assertEquals("gone", expected.getMessage());
            }
        }
        final UnsupportedOperationException given = new UnsupportedOperationException();
        try {
            // With an instance given, the cause is that very object, which assertSame checks by
            // identity.
            client.call("/broken").onStatus(500, given).get(Item.class);
            fail("500 must fail");
        } catch (final RestResponseException e) {
            assertSame(given, e.getCause());
        }
        // the call's own handlers are gone on the next call of the same client
        assertUnwrapsTo(RestCallException.class, 404, "/missing");
    }

    /**
     * Compares exact classes because a RestServerException is also caught as a RestCallException.
     */
    private void assertUnwrapsTo(final Class<? extends RestCallException> type, final int status, final String path) {
        try {
            client.call(path).get(Item.class);
            fail(path + " must fail");
        } catch (final RestResponseException e) {
            try {
                e.unwrap();
                fail("unwrap must throw");
            } catch (final RestCallException unwrapped) {
                assertEquals(type, unwrapped.getClass());
                assertEquals(status, unwrapped.getStatusCode());
            }
        }
    }

    @Test
    public void serviceAwareClientCallsTheSubserviceThroughTheGateway() throws Exception {
        final ExternalEndpointProvider gateway = new ExternalEndpointProvider();
        // Every endpoint this provider resolves lies under /gateway on the local server.
        gateway.setGatewayUri("http://127.0.0.1:" + SimpleHttpServer.getPort() + "/gateway");
        final ServiceAwareRestClient serviceAware = client(gateway, new ServiceAwareRestClient());
        serviceAware.setCurrentApplicationName("oms");
        serviceAware.setSubserviceName("tax");
        // Called after the setters. The expected URI shows the application name and subservice
        // below an "_" segment of the gateway path: /gateway/_/oms/tax/rates.
        serviceAware.afterPropertiesSet();
        assertEquals("GET /gateway/_/oms/tax/rates", serviceAware.call("/rates").get(Item.class).result().name);

        // without a subservice the client falls back to its endpoint name
        final ServiceAwareRestClient byName = client(gateway, new ServiceAwareRestClient());
        byName.setEndpointName("catalog");
        byName.afterPropertiesSet();
        // Here the endpoint name alone becomes the segment below the gateway:
        // /gateway/catalog/items.
        assertEquals("GET /gateway/catalog/items", byName.call("/items").get(Item.class).result().name);
    }

    @Test
    public void decoratorsPutTheirHeadersOnTheRequest() throws Exception {
        final SimpleEndpointProvider endpointProvider = new SimpleEndpointProvider();
        // Fixed root /simple, so "/x" resolves to /simple/x.
        endpointProvider.setEndpointURI(URI.create("http://127.0.0.1:" + SimpleHttpServer.getPort() + "/simple"));
        final DefaultContext context = new DefaultContext();
        // The request id decorator reads this context parameter when it decorates a call.
        context.setParam("requestId", "req-1");
        final RequestIDRestCallDecorator requestId = new RequestIDRestCallDecorator();
        requestId.setContext(context);
        final RestCallDecoratorRegistry decorators = new RestCallDecoratorRegistry();
        final Params tenant1 = new Params("tenant1", "secret");
        // Three decorators replace the empty registry the helper installed; the assertions below
        // check a header from each.
        decorators.setDecorators(java.util.Arrays.asList(new AcceptsDefaultRestCallDecorator(), requestId, tenant1));
        final GenericRestClient decorated = client(endpointProvider, new GenericRestClient());
        decorated.setRestCallDecoratorRegistry(decorators);

        assertEquals("GET /simple/x", decorated.call("/x").get(Item.class).result().name);
        // A single Accept header value joining both media types with a comma, not two separate
        // headers.
        assertEquals(Collections.singletonList("application/xml,application/json"),
                lastExchange.getRequestHeaders().get("Accept"));
        assertEquals("req-1", lastExchange.getRequestHeaders().getFirst("X-requestID"));
        assertEquals("tenant1", lastExchange.getRequestHeaders().getFirst("X-tenantId"));
        // The expected Authorization value is a Basic credential built from the tenant and
        // password given to Params.
        assertEquals("Basic dGVuYW50MTpzZWNyZXQ=", lastExchange.getRequestHeaders().getFirst("Authorization"));
        context.setParam("requestId", null);

        // Params made from another sends its own tenant and credentials and leaves the other unchanged
        final RestCallDecoratorRegistry copied = new RestCallDecoratorRegistry();
        // A Params copied from tenant1 but given its own tenant and password.
        copied.registerDecorator(new Params(tenant1, "tenant2", "other"));
        decorated.setRestCallDecoratorRegistry(copied);
        decorated.call("/x").get(Item.class);
        assertEquals("tenant2", lastExchange.getRequestHeaders().getFirst("X-tenantId"));
        assertEquals("Basic dGVuYW50MjpvdGhlcg==", lastExchange.getRequestHeaders().getFirst("Authorization"));
        // The source Params keeps its username and its Authorization header value after the copy.
        assertEquals("tenant1", tenant1.getUsername());
        assertEquals("Basic dGVuYW50MTpzZWNyZXQ=", tenant1.getHeaderParams().get("Authorization"));
    }
}
