package com.calvitro.commons.security.util;

import javax.ws.rs.core.MultivaluedHashMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * Contains functionality to read streams, working with jersey headers and entities.
 *
 */
public final class HttpUtil {

	/**
	 * Chunk size for each read; it does not bound the total, maxByteCount does.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	private static final int EOF = -1;

	private HttpUtil() {
		// Utility class with private constructor
	}

	/**
	 * Read InputStream to ByteArrayOutputStream.
	 *
	 * @param input
	 * @return ByteArrayOutputStream
	 * @throws IOException
	 */
	public static ByteArrayOutputStream readStream(final InputStream input, final int maxByteCount) throws IOException {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// A null stream yields an empty output instead of failing.
		if (input == null) {
			return output;
		}

		final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		int count = 0;
		int bytesInBuffer = 0;
		// The check runs only after a chunk is written, so output can briefly hold up to one
		// buffer (4096 bytes) past the limit before the exception is thrown.
		while (EOF != (bytesInBuffer = input.read(buffer))) {
			output.write(buffer, 0, bytesInBuffer);
			count = count + bytesInBuffer;
			// Strictly greater: a stream of exactly maxByteCount bytes is accepted. A limit of 0
			// accepts only an empty stream.
			if (count > maxByteCount) {
				throw new IOException(
				        "Entity Size is bigger than maximum allowed entity size. Maximum entity size : "
				                + maxByteCount + " bytes");
			}
		}
		return output;
	}

	/**
	 * Get response entity as String.
	 *
	 * @param method
	 * @return String
	 * @throws IOException
	 */
	public static String getResponseEntity(final HttpMethod method) throws IOException {
		final byte[] responseBody = method.getResponseBody();
		if (responseBody != null) {
			// Decoded as UTF-8 whatever charset the response declares; no body gives an empty
			// string.
			return new String(responseBody, 0, responseBody.length, "UTF-8");
		} else {
			return "";
		}
	}

	/**
	 * Convert httpclient headers to jersey headers.
	 *
	 * @param headers
	 * @return MultivaluedMap headers
	 */
	public static MultivaluedMap<String, String> getHeaders(final Header[] headers) {
		final MultivaluedMap<String, String> jerseyHeaders = new MultivaluedHashMap<String, String>();
		// The headers array must not be null; a header with no elements maps to an empty list.
		for (final Header header : headers) {
			final HeaderElement[] elements = header.getElements();
			final List<String> vals = new LinkedList<String>();
			for (final HeaderElement headerElement : elements) {
				// Only each element's name is kept, so parameters after ';' in a header value are
				// dropped.
				vals.add(headerElement.getName());
			}
			jerseyHeaders.put(header.getName(), vals);
		}
		return jerseyHeaders;
	}

	/**
	 * Get request entity as String. Since the request body can be streamed, it is converted to a repeatable request
	 * body, so forwarding additional actions are possible
	 *
	 * @param met
	 * @return String
	 * @throws IOException
	 */
	public static String getRequestEntity(final HttpMethod met) throws IOException {
		if (met instanceof EntityEnclosingMethod) {
			final EntityEnclosingMethod method = (EntityEnclosingMethod) met;
			final RequestEntity requestEntity = method.getRequestEntity();
			if (requestEntity == null) {
				return "";
			}
			// The original entity may be a one-shot stream, so it is read fully here and then
			// replaced; reading it twice would fail.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			requestEntity.writeRequest(baos);
			final byte[] content = baos.toByteArray();
			// The replacement serves the buffered bytes, so the method can be sent or read again
			// with the same body.
			method.setRequestEntity(new RequestEntity() {

				@Override
				public boolean isRepeatable() {
					return true;
				}

				@Override
				public void writeRequest(final OutputStream out) throws IOException {
					out.write(content);
				}

				@Override
				public long getContentLength() {
					return content.length;
				}

				@Override
				public String getContentType() {
					// Refers to the original entity, which stays reachable only for its content
					// type.
					return requestEntity.getContentType();
				}
			});
			// The string uses UTF-8 regardless of the entity's content type; the bytes sent stay
			// unchanged.
			return baos.toString("UTF-8");
		} else {
			return "";
		}
	}

}
