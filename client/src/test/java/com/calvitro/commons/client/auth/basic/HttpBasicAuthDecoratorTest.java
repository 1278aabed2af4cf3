package com.calvitro.commons.client.auth.basic;

import static org.junit.Assert.assertEquals;

import com.calvitro.commons.client.security.SimpleHttpServer;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts a local server whose /secured path demands HTTP Basic authentication for one user and
 * password. Only a client decorated with those exact credentials gets through: an undecorated
 * client and one with a wrong password both get 401, the right credentials get 204.
 */
public class HttpBasicAuthDecoratorTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SimpleHttpServer.startServerWithBasicAuthentication("/secured", exchange -> {
            // A length of -1 tells the JDK HTTP server that the response has no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        }, 0, "user", "password");
    }

    @AfterClass
    public static void stopServer() {
        SimpleHttpServer.stopServer();
    }

    private static int status(final Client client) {
        // A plain GET to the secured path; only the status is returned.
        return client.target("http://127.0.0.1:" + SimpleHttpServer.getPort() + "/secured").request().get().getStatus();
    }

    @Test
    public void aServerDemandingBasicAuthenticationAcceptsTheDecoratedClient() {
        assertEquals(401, status(ClientBuilder.newClient()));

        final Client client = ClientBuilder.newClient();
        // decorate changes the given Client in place; the status check then uses that same client.
        new HttpBasicAuthDecorator("user", "password").decorate(client);
        assertEquals(204, status(client));

        final Client wrongPassword = ClientBuilder.newClient();
        new HttpBasicAuthDecorator("user", "wrong").decorate(wrongPassword);
        assertEquals(401, status(wrongPassword));
    }
}
