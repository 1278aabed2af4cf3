/*
 * These tests round-trip HybrisSignatureUtil: requests signed with a tenant, and responses signed
 * without one, must verify, while a changed body, a different tenant or a missing signature must
 * throw HybrisSignatureException. Two further tests pin down canonical form: a client URI and a
 * server-built path with %20 and + sign alike, and the case of header names and values does not
 * matter. A tenant header holding two values is expected to be refused as early as
 * Builder.headers.
 */
package com.calvitro.commons.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.calvitro.commons.security.HybrisSignature;
import com.calvitro.commons.security.HybrisSignatureException;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HybrisSignatureUtilTest {

	/** A fresh copy each time. */
	private static char[] key() {
		// Because each call gets a new array, a method that overwrites the array it receives
		// cannot spoil a later call.
		return "secret".toCharArray();
	}

	/**
	 * The timestamp, method and URI are fixed, so two results differ only in entity and tenant.
	 */
	private static HybrisSignature signature(final String entity, final String tenant) throws HybrisSignatureException {
		final Map<String, Object> headers = new HashMap<>();
		headers.put("X-tenantId", tenant);
		headers.put("X-Timestamp", "1700000000000");
		return new HybrisSignature.Builder().entity(entity).method("POST")
				.withURI(URI.create("http://127.0.0.1/orders?id=1")).headers(headers).build();
	}

	@Test
	public void signedRequestAndResponseVerifyAndTamperedOnesAreRefused() throws Exception {
		final String requestSignature = HybrisSignatureUtil.signWithTenant("tenant1", key(), signature("{}", "tenant1"));
		HybrisSignatureUtil.verifyRequest("tenant1", key(), requestSignature, signature("{}", "tenant1"));

		final String responseSignature = HybrisSignatureUtil.sign(key(), signature("", "tenant1"));
		HybrisSignatureUtil.verifyResponse(key(), responseSignature, signature("", "tenant1"));
		// The two inputs differ in entity and in the signing call used, so their signatures are
		// expected to differ.
		assertNotEquals(requestSignature, responseSignature);

		// Changing only the body must break the request signature.
		assertRefused("tenant1", requestSignature, signature("{\"x\":1}", "tenant1"));
		// The tenant argument and the header both say tenant2, but the signature was made for
		// tenant1.
		assertRefused("tenant2", requestSignature, signature("{}", "tenant2"));
		// A missing signature is expected to throw HybrisSignatureException, not a
		// NullPointerException.
		assertRefused("tenant1", null, signature("{}", "tenant1"));

		// the caller's key is left as it was, so it signs and verifies again
		final char[] kept = key();
		final String signedWithKept = HybrisSignatureUtil.signWithTenant("tenant1", kept, signature("{}", "tenant1"));
		HybrisSignatureUtil.verifyRequest("tenant1", kept, signedWithKept, signature("{}", "tenant1"));
	}

	@Test
	public void aServletRequestPathWithAnEncodedSpaceOrPlusSignsAsTheClientSignedIt() throws Exception {
		final Map<String, Object> headers = new HashMap<>();
		headers.put("X-Timestamp", "1700000000000");
		final HybrisSignature sent = new HybrisSignature.Builder().entity("").method("GET")
				.withURI(new org.apache.commons.httpclient.URI("http://127.0.0.1/orders/a%20b+c", true)).headers(headers).build();
		final HybrisSignature received = new HybrisSignature.Builder().entity("").method("GET")
				.withURI(HybrisSignature.Builder.buildURI("/orders/a%20b+c", null)).headers(headers).build();
		assertEquals(HybrisSignatureUtil.sign(key(), sent), HybrisSignatureUtil.sign(key(), received));
	}

	@Test
	public void headerCaseDoesNotChangeTheSignatureButAMultiTenantHeaderIsRefused() throws Exception {
		final Map<String, Object> headers = new HashMap<>();
		headers.put("x-TENANTID", "Tenant1");
		headers.put("X-Timestamp", "1700000000000");
		final HybrisSignature lowerCase = new HybrisSignature.Builder().entity("{}").method("POST")
				.withURI(URI.create("/orders?id=1")).headers(headers).build();
		// Equality here also shows that the tenant value's case and the scheme and host in the URI
		// are left out of the signature.
		assertEquals(HybrisSignatureUtil.sign(key(), signature("{}", "tenant1")), HybrisSignatureUtil.sign(key(), lowerCase));

		// Replacing the value with a two-element list gives the tenant header two values.
		headers.put("x-TENANTID", java.util.Arrays.asList("a", "b"));
		try {
			// The refusal is expected from headers() itself, before build is reached.
			new HybrisSignature.Builder().method("GET").withURI(URI.create("/a")).headers(headers);
			fail("two tenants must be refused");
		} catch (final HybrisSignatureException expected) {
			// expected
		}
	}

	/**
	 * Each attempt verifies with a fresh copy of the secret, so only the other arguments decide
	 * the outcome.
	 */
	private static void assertRefused(final String tenant, final String received, final HybrisSignature signature)
			throws Exception {
		try {
			HybrisSignatureUtil.verifyRequest(tenant, key(), received, signature);
			fail("signature must not verify");
		} catch (final HybrisSignatureException expected) {
			// expected
		}
	}
}
