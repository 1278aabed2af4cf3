/*
 * Checks two behaviours of the authorization module. First, its exception mappers turn an
 * AccessDeniedException into a 403 and a PreAuthenticatedCredentialsNotFoundException into a 412,
 * each with the exception message as the body. Second, role headers become granted authorities.
 * The first test serves the Orders resource and both mappers from an embedded Jetty server and
 * calls it over HTTP. The second passes a mock request straight to the details source.
 */
package com.calvitro.commons.web.authorization;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedCredentialsNotFoundException;

public class AuthorizationTest {

    /**
     * Resource whose methods only throw, so each response is whatever the registered mapper makes
     * of the exception.
     */
    @Path("/orders")
    public static class Orders {
        @GET
        @Path("denied")
        public String denied() {
            throw new AccessDeniedException("not your orders");
        }

        @GET
        @Path("anonymous")
        public String anonymous() {
            throw new PreAuthenticatedCredentialsNotFoundException("no user header");
        }
    }

    @Test
    public void exceptionMappersAnswerForbiddenAndPreconditionFailed() throws Exception {
        // Port 0 lets the operating system choose a free loopback port; the port actually bound is
        // read from the first connector once the server has started.
        final Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        final ServletContextHandler handler = new ServletContextHandler();
        // The mappers sit in the same ResourceConfig as the resource, which is how Jersey finds
        // them for the thrown exceptions; without them the expected 403 and 412 would not appear.
        handler.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig(Orders.class,
                AccessDeniedExceptionMapper.class, PreAuthenticatedCredentialsNotFoundExceptionMapper.class))), "/*");
        server.setHandler(handler);
        server.start();
        try {
            final WebTarget orders = ClientBuilder.newClient()
                    .target("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/orders");
            final Response denied = orders.path("denied").request().header("X-tenantId", "t1").get();
            assertEquals(403, denied.getStatus());
            assertEquals("not your orders", denied.readEntity(String.class));
            // Sent with no headers at all.
            final Response anonymous = orders.path("anonymous").request().get();
            assertEquals(412, anonymous.getStatus());
            assertEquals("no user header", anonymous.readEntity(String.class));
        } finally {
            // Stopping in finally releases the port even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void roleHeadersBecomeAuthorities() {
        final MockHttpServletRequest request = new MockHttpServletRequest();
        // One header with three values, a comma-separated pair, an empty value and a single role.
        // The expected list of exactly three authorities in header order shows that empty values
        // add nothing and the space after the comma is dropped.
        request.addHeader("X-role", "admin, shippinguser");
        request.addHeader("X-role", "");
        request.addHeader("X-role", "inventorymanager");
        final RoleHeaderBasedAuthenticationDetailsSource source = new RoleHeaderBasedAuthenticationDetailsSource();
        // Set before buildDetails, so the authorities compared below are built with this prefix.
        source.setRolePrefix("ROLE_");
        final List<String> authorities = source.buildDetails(request).getGrantedAuthorities().stream()
                .map(GrantedAuthority::getAuthority).collect(Collectors.toList());
        assertEquals(Arrays.asList(RoleConstants.ADMIN, RoleConstants.SHIPPING_USER, RoleConstants.INVENTORY_MANAGER), authorities);
    }
}
