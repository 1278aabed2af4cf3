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
import java.io.Serializable;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * This class provides tests for the GenericRestClient.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/hybris-commons-rest-client-spring-test.xml")
public class SecureGenericRestClientIntegrationTest {

    @Autowired
    private GenericRestClient genericRestClient;

    @Value("${hybris.security.simpleHttpServer.port}")
    private int portNumber;

    @Before
    public void setUp() throws Exception {
        SimpleHttpServer.startServer("/munich", new MyHandler(), portNumber);
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the port can be bound again by the next setUp.
        SimpleHttpServer.stopServer();

        // short pause after stopping the server
        try {
            // Brief wait so the port is released before the next test starts a server.
            Thread.sleep(100L);
        }
        catch (InterruptedException e) {
            // not important
        }
    }

    /**
     * Handler that echoes the request's X-Signature header as the response body and signs the response.
     */
    static class MyHandler implements HttpHandler {

        /**
         * The body is the bracketed list form of the X-Signature request header, or empty if the
         * request had none.
         */
        private static final Logger LOG = LoggerFactory.getLogger(MyHandler.class);

        @Override
        public void handle(final HttpExchange httpExchange) throws IOException {

            final Headers headers = httpExchange.getRequestHeaders();
            // List toString wraps the value in brackets, which is why every expected result below
            // starts with "[" and ends with "]".
            final String response = headers.get("X-Signature") == null ? "" : headers.get("X-Signature").toString();
            try {
                final HybrisSignature newSignature = new HybrisSignature.Builder()
                        .entity(response).method(httpExchange.getRequestMethod()).withURI(httpExchange.getRequestURI())
                        .headers(Collections.EMPTY_MAP).build();
                final String signedString = HybrisSignatureUtil.sign("1234567890".toCharArray(), newSignature);
                httpExchange.getResponseHeaders().add("X-Signature", signedString);
            }
            catch (HybrisSignatureException | InvalidKeyException | NoSuchAlgorithmException exception) {
                // Signing errors are only logged; the response still goes out with the echoed
                // body.
                LOG.debug("error", exception);
            }

            // The length is taken from the string, not its bytes, so it holds only for single-byte
            // content such as hex signatures.
            httpExchange.sendResponseHeaders(200, response.length());
            final OutputStream outputStream = httpExchange.getResponseBody();
            LOG.info("writing : " + response);
            outputStream.write(response.getBytes());
            outputStream.close();
        }
    }

    /**
     * Check if the request signature is copied into the response entity (if type == String.class)
     * 
     * @throws RestResponseException
     *             if response status is different from SUCCESS
     */
    @Test
    public void getRequest() throws RestResponseException {
        // The expected value is the client's signature for a GET with these fixed timestamp and
        // tenant headers; changing any header, the method or the path changes it.
        final RestResponse<String> response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").type("application/xml")
                .accept(new String[] {"application/xml"}).get(String.class);
        Assert.assertEquals("[23737e6f972385bbb3df21e3401cb59cd086c63973204e346beb40809b5e6496]", response.getResult());
    }

    /**
     * Check if the request signature is copied into the response entity (if type == String.class)
     * 
     * @throws RestResponseException
     *             if response status is different from SUCCESS
     */
    @Test
    public void deleteRequest() throws RestResponseException {
        // Same headers as the GET test, but the method takes part in the signature, so DELETE
        // expects a different value.
        final RestResponse response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").delete(String.class);

        Assert.assertEquals("[d154abe674f3384de5e4784576ef15a63f0bcd6250d806e66b9800fd9c7d1c34]", response.getResult());
    }

    /**
     * Check if the request signature is copied into the response entity (if type == String.class)
     * 
     * @throws RestResponseException
     *             if response status is different from SUCCESS
     */
    @Test
    public void putRequest() throws RestResponseException {
        // A PUT without an entity yields a signature of its own, distinct from GET and DELETE.
        final RestResponse response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").put(String.class);

        Assert.assertEquals("[6943455a90250dd531c2275a4ebf829e6459f2ca1127b931777ef7bfc172a3be]", response.getResult());
    }

    /**
     * Check if the call of a POST request without entity gives the expected request signature as response entity.
     * 
     * @throws RestResponseException
     *             if response status is different from SUCCESS
     */
    @Test
    public void postRequestWithStringClass() throws RestResponseException {
        // A POST without an entity; the expected value applies only to this method and this empty
        // body.
        final RestResponse response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").post(String.class);

        Assert.assertEquals("[8c68a5dca11b50da90f6c258e7454d6548d67ceea97d1e8e2f686d223e94466f]", response.getResult());
    }

    /**
     * Check if the call of a POST request gives the correct response: the response entity is the request signature
     * for the HybrisTestObject object with name 'hybris' and address 'munich'.
     * 
     * @throws RestResponseException
     *             if response status is different from SUCCESS
     */
    @Test
    public void postRequestWithEntity() throws RestResponseException {
        // The entity's marshalled XML feeds into the signature, so the values set here fix the
        // expected result.
        final HybrisTestObject hybrisTestObject = new HybrisTestObject();
        hybrisTestObject.setAddress("munich");
        hybrisTestObject.setName("hybris");

        final RestResponse response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").type("application/xml")
                .post(hybrisTestObject);
        // The body is read from the raw response, not through getResult.
        Assert.assertEquals("[9e5fa4b2753733a3e9ff912523ec4b69ca4d6feac6b09d7b03be1d5cdde3c76c]",
                response.getResponse().getEntity(String.class));
    }

    /**
     * check if the call of a POST request gives the correct response: the response entity is the request signature
     * for the HybrisTestObject object with name 'hybris' and address 'Poland'.
     * 
     * @throws RestResponseException
     *             if response status is different from SUCCESS
     */
    @Test
    public void postRequestWithDifferentEntity() throws RestResponseException {
        // Only the address differs from the previous test, so any change to the entity must change
        // the signature.
        final HybrisTestObject hybrisTestObject = new HybrisTestObject();
        hybrisTestObject.setAddress("Poland");
        hybrisTestObject.setName("hybris");

        final RestResponse response = genericRestClient.call(URI.create("http://localhost:5555/munich"))
                .header("x-timestamp", "1234567890").header("x-tenantid", "single").type("application/xml")
                .post(hybrisTestObject);
        Assert.assertEquals("[46dcd4ecf2ccdb8c3c21951476f36f8ae46858c69ba18f4f092673db4f173eb4]",
                response.getResponse().getEntity(String.class));
    }

    @Test
    public void unauthorisedCall() throws IOException {
        // A plain client sends no X-Signature header, so the handler echoes an empty body.
        final HttpClient client = new HttpClient();
        final GetMethod get = new GetMethod("http://localhost:" + portNumber + "/munich");
        client.executeMethod(get);
        final String response = new String(get.getResponseBody());
        Assert.assertEquals("", response);
    }

    /**
     * Needed so the object can be marshalled as XML for the application/xml POST.
     */
    @XmlRootElement
    static class HybrisTestObject implements Serializable {
        private String name;
        private String address;

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(final String address) {
            this.address = address;
        }
    }
}
