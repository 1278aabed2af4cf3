/*
 * A loopback HttpServer on /orders checks each request's X-Signature with a shared secret and
 * answers with signed headers of its own, and SecurityAwareHttpClient is run against it. The
 * handler records the body and whether verification passed in volatile fields that the test thread
 * reads afterwards. Any exception in the handler produces a 401. When the request has a query
 * string, the server signs its answer with a wrong key, so the second test expects the client to
 * refuse the answer even though the request itself verified.
 */
package com.calvitro.commons.security.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calvitro.commons.security.HybrisSignature;
import com.calvitro.commons.security.UnauthorizedCallException;
import com.calvitro.commons.security.util.HybrisSignatureUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SecurityAwareHttpClientTest {

	private HttpServer server;
	/**
	 * Volatile because the server thread writes these fields and the test thread reads them.
	 */
	private volatile String receivedBody;
	private volatile boolean requestVerified;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 selects the default queue length.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/orders", exchange -> {
			try {
				receivedBody = new String(readAll(exchange), StandardCharsets.UTF_8);
				// Rebuilds the signed content from the received body, method, URI and the two
				// headers that the signature covers.
				final Map<String, Object> requestHeaders = new HashMap<>();
				requestHeaders.put("X-tenantId", exchange.getRequestHeaders().getFirst("X-tenantId"));
				requestHeaders.put("X-Timestamp", exchange.getRequestHeaders().getFirst("X-Timestamp"));
				final URI uri = exchange.getRequestURI();
				HybrisSignatureUtil.verifyResponse(key(), exchange.getRequestHeaders().getFirst("X-Signature"),
						new HybrisSignature.Builder().entity(receivedBody).method(exchange.getRequestMethod())
								.withURI(uri).headers(requestHeaders).build());
				// Set only after verification passes, because a failure jumps straight to the 401
				// branch.
				requestVerified = true;

				final Map<String, Object> responseHeaders = new HashMap<>();
				responseHeaders.put("X-tenantId", "tenant1");
				responseHeaders.put("X-Timestamp", "1700000000000");
				// The entity is empty because the answer is sent without a body.
				final String signature = HybrisSignatureUtil.sign(
						uri.getQuery() != null ? "wrong".toCharArray() : key(),
						new HybrisSignature.Builder().entity("").method(exchange.getRequestMethod()).withURI(uri)
								.headers(responseHeaders).build());
				// These values must equal those signed at 158 and 159, or the client's check would
				// fail even with the right key.
				exchange.getResponseHeaders().add("X-tenantId", "tenant1");
				exchange.getResponseHeaders().add("X-Timestamp", "1700000000000");
				exchange.getResponseHeaders().add("X-Signature", signature);
				// A length of -1 sends no response body.
				exchange.sendResponseHeaders(200, -1);
			} catch (final Exception e) {
				// Any failure in verifying or signing becomes 401, which the client sees instead
				// of a signed answer.
				exchange.sendResponseHeaders(401, -1);
			} finally {
				// Closing in finally ends the exchange on both the success and the failure path.
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static char[] key() {
		return "shared-secret".toCharArray();
	}

	private static byte[] readAll(final HttpExchange exchange) throws java.io.IOException {
		return org.apache.commons.io.IOUtils.toByteArray(exchange.getRequestBody());
	}

	private PostMethod post(final String pathAndQuery) throws Exception {
		// Reads the port the server was actually bound to, since it was started on port 0.
		final PostMethod post = new PostMethod("http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery);
		post.addRequestHeader("X-tenantId", "tenant1");
		post.setRequestEntity(new StringRequestEntity("{\"item\":1}", "application/json", "UTF-8"));
		return post;
	}

	@Test
	public void signsTheRequestAndVerifiesTheSignedAnswer() throws Exception {
		// The key lookup returns the same shared secret for every tenant.
		final SecurityAwareHttpClient client = new SecurityAwareHttpClient(tenant -> key());
		final PostMethod post = post("/orders");
		assertEquals(200, client.executeMethod(post));
		assertEquals("{\"item\":1}", receivedBody);
		// This shows that the server accepted the signature the client added.
		assertEquals(true, requestVerified);
	}

	@Test
	public void anAnswerThatFailsVerificationIsRefused() throws Exception {
		final SecurityAwareHttpClient client = new SecurityAwareHttpClient(tenant -> key());
		try {
			client.executeMethod(post("/orders?badAnswer=1"));
			fail("a wrongly signed answer must be refused");
		} catch (final UnauthorizedCallException expected) {
			// The request verified, so the refusal must come from the client's check of the
			// wrongly signed answer.
			assertEquals(true, requestVerified);
		}
	}
}
