/*
 * Integration tests that check GenericRestClient against a loopback HTTP server guarded by basic
 * authentication. Each test starts the server through SimpleHttpServer with a chosen user and
 * password, then sends a GET through the Spring-wired client. The @After method stops the server
 * so the next test can bind the port again. The handler echoes the request's X-Signature header
 * back as the body, so a successful call returns the signature the client put on the request.
 */
package com.calvitro.commons.client.security;

import com.calvitro.commons.client.GenericRestClient;
import com.calvitro.commons.client.RestResponse;
import com.calvitro.commons.client.RestResponseException;
import com.calvitro.commons.security.HybrisSignature;
import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.util.HybrisSignatureUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * This class provides tests for the GenericRestClient. It tests the basic authentication(user name and password)
 * behaviour of GenericRestClient class.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/hybris-commons-rest-client-spring-test.xml")
public class BasicAuthGenericRestClientIntegrationTest {

    @Autowired
    private GenericRestClient genericRestClient;

    @Value("${hybris.security.simpleHttpServer.port}")
    private int portNumber;

    @Value("${hybris.security.http.basic.auth.username}")
    private String myUserName;

    @Value("${hybris.security.http.basic.auth.password}")
    private String myPassword;

    public void startSecureServer(final String user, final String password) throws Exception {
        SimpleHttpServer.startServerWithBasicAuthentication("/munich", new MyHandler(), portNumber, user,
                password);
    }

    @After
    public void stopServer() {
        SimpleHttpServer.stopServer();

        // short pause after stopping the server
        try {
            // Gives the stopped server time to release the port before the next test binds the
            // same one; an interruption only shortens the wait.
            Thread.sleep(100L);
        }
        catch (InterruptedException e) {
            // not important
        }
    }

    static class MyHandler implements HttpHandler {

        private static final Logger LOG = LoggerFactory.getLogger(MyHandler.class);

        @Override
        public void handle(final HttpExchange httpExchange) throws IOException {

            final Headers headers = httpExchange.getRequestHeaders();
            // Headers.get returns the list of values, so its toString wraps the signature in
            // brackets, as in the expected results; with no header the body is empty.
            final String response = headers.get("X-Signature") == null ? "" : headers.get("X-Signature").toString();
            try {
                final HybrisSignature newSignature = new HybrisSignature.Builder()
                        .entity(response).method(httpExchange.getRequestMethod())
                        .withURI(httpExchange.getRequestURI())
                        .headers(Collections.EMPTY_MAP).build();
                // Signs a signature built from the echoed body, the request method and URI, and no
                // headers, using a fixed key, then returns it in the response X-Signature header;
                // a signing failure is only logged and the 200 response is still sent.
                final String signedString = HybrisSignatureUtil
                        .sign("1234567890".toCharArray(), newSignature);
                httpExchange.getResponseHeaders().add("X-Signature", signedString);
            }
            catch (HybrisSignatureException | InvalidKeyException | NoSuchAlgorithmException exception) {
                LOG.debug("error", exception);
            }

            // For an empty body the length is 0, which the JDK server treats as chunked transfer
            // of unknown length; closing the stream ends it.
            httpExchange.sendResponseHeaders(200, response.length());
            final OutputStream outputStream = httpExchange.getResponseBody();
            LOG.info("writing : " + response);
            outputStream.write(response.getBytes());
            outputStream.close();
        }
    }

    @Test
    public void getSuccessfulRequest() throws Exception {
        startSecureServer(myUserName, myPassword);
        final RestResponse<String> response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").type("application/xml")
                .accept(new String[] {"application/xml"}).get(String.class);
        Assert.assertEquals("[23737e6f972385bbb3df21e3401cb59cd086c63973204e346beb40809b5e6496]", response.getResult());
    }

    @Test(expected = RestResponseException.class)
    public void getFailedRequest() throws Exception {
        // Empty strings make checkCredentials reject every login, so the server answers 401 and
        // the call is expected to throw RestResponseException before the assertion runs.
        startSecureServer("", "");
        final RestResponse<String> response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").type("application/xml")
                .accept(new String[] {"application/xml"}).get(String.class);
        Assert.assertEquals("[23737e6f972385bbb3df21e3401cb59cd086c63973204e346beb40809b5e6496]", response.getResult());
    }
}
