/*
 * Starts and stops one in-process JDK HTTP server on the loopback address for integration tests,
 * optionally guarded by basic authentication. The server is held in a single static field, so each
 * start replaces the reference, and stopServer and getPort act on the most recently started
 * server. Tests must stop one server before starting another on the same port.
 */
package com.calvitro.commons.client.security;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides methods to start and stop a simple http server.
 */
public final class SimpleHttpServer {

    private static HttpServer server;

    private SimpleHttpServer() {

    }

    public static void startServer(final String uri, final HttpHandler httpHandler, final int portNumber)
            throws IOException {
        // A backlog of 0 lets the system choose its default queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), portNumber), 0);
        server.createContext(uri, httpHandler);
        server.start();
    }

    public static void startServerWithBasicAuthentication(final String uri, final HttpHandler httpHandler,
            final int portNumber, final String user, final String password) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), portNumber), 0);
        final HttpContext context = server.createContext(uri, httpHandler);
        // Uses the realm "test". The check rejects an empty or null user or password before
        // comparing, so a server started with empty credentials accepts no login at all.
        context.setAuthenticator(new BasicAuthenticator("test") {
            @Override
            public boolean checkCredentials(final String myUser, final String myPassword) {
                return StringUtils.isNotEmpty(myUser) && StringUtils.isNotEmpty(myPassword) && myUser.equals(user)
                        && myPassword.equals(password);
            }
        });
        server.start();
    }

    /**
     * The port the server listens on, also when it was started on port 0.
     */
    public static int getPort() {
        return server.getAddress().getPort();
    }

    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }
}
