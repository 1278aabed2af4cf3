package com.calvitro.commons.security;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.StringUtils;

/**
 * HybrisSignature jobs is to build signature string for request based on
 * provided data i.e. payload, URI, and headers. The Builder iterate over
 * required headers and collect their names and values to build string
 * representation of the headers.
 * 
 */
public final class HybrisSignature {

	/**
	 * Payload text; the builder turns a null payload into an empty string.
	 */
	private final String entity;
	private final String requestMethod;
	private final String requestURI;
	/**
	 * Lower-cased "name=value" pairs of the accepted headers, joined with no separator.
	 */
	private final String requestHeaders;

	HybrisSignature(final Builder builder) {

		this.entity = builder.entityToBuild;
		this.requestMethod = builder.requestMethodToBuild;
		this.requestURI = builder.requestURIToBuild;
		this.requestHeaders = builder.requestHeadersToBuild;
	}

	/**
	 * Prints every captured field; the entity and tenant header value appear in clear text.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(85);
		builder.append("HybrisSignature");
		builder.append("{entity='").append(this.entity).append('\'');
		builder.append(", requestMethod='").append(this.requestMethod)
				.append('\'');
		builder.append(", requestURI='").append(this.requestURI).append('\'');
		builder.append(", requestHeaders='").append(this.requestHeaders)
				.append('\'');
		builder.append('}');
		return builder.toString();
	}

	public String getURI() throws HybrisSignatureException {
		return this.requestURI;
	}

	/**
	 * Build signature in a step by step fashion.
	 * 
	 */
	public static class Builder {

		/**
		 * Order here fixes the order of pairs in the header string, tenant first, then timestamp.
		 */
		private final String[] acceptedHeaders = new String[] {
				SecurityConstants.TENANT_HEADER, SecurityConstants.TIMESTAMP_HEADER };

		private String entityToBuild;
		private String requestMethodToBuild;
		private String requestURIToBuild;
		private String requestHeadersToBuild;

		/**
		 * Sets payload to be used by the signature.
		 * 
		 * @param entity
		 *            payload
		 * @return this builder to be used in a chained call
		 */
		public Builder entity(final String entity) {
			this.entityToBuild = entity == null ? "" : entity;
			return this;
		}

		/**
		 * Sets request method to be used by the signature.
		 * 
		 * @param requestMethod
		 *            Method of the HTTP request used in the signature i.e.
		 *            PUT, POST, GET
		 * @return this builder to be used in a chained call
		 */
		public Builder method(final String requestMethod) {
			this.requestMethodToBuild = requestMethod;
			return this;
		}

		/**
		 * Sets request URI to be used by the signature i.e.
		 * /test/swagger-ui.html.
		 * 
		 * @param uri
		 *            information to be used as part of the signature
		 * @return this builder to be used in a chained call
		 */
		public Builder withURI(final URI uri) {
			// Path and raw query are joined with no '?', so "/a" with query "x=1" gives "/a" +
			// "x=1" = "/ax=1". With no query, string concatenation appends the text "null".
			this.requestURIToBuild = uri == null ? null : uri.getPath()
					+ uri.getRawQuery();
			return this;
		}

		public Builder withURI(final org.apache.commons.httpclient.URI uri)
				throws URIException {
			// A missing query adds the text "null", the same as the java.net.URI overload.
			this.requestURIToBuild = uri == null ? null : uri.getPath() + (uri.getRawQuery() == null ? null : String.valueOf(uri.getRawQuery()));
			return this;
		}

		/**
		 * Sets request URI to be used by the signature i.e.
		 * /test/swagger-ui.html.
		 * 
		 * @param request
		 *            request information to be used as part of the signature
		 * @return this builder to be used in a chained call
		 */
		public Builder withURI(final HttpServletRequest request) {
			try {
				final URI uri = buildURI(request.getRequestURI(), request.getQueryString());
				return withURI(uri);
			} catch (final UnsupportedEncodingException e) {
				throw new UnauthorizedCallException("Cannot decode URI.", e);
			}
		}
		
		/**
		 * Only a URI without a query is URL-decoded, as the client signs its path; the URI quotes what
		 * decoding gives, such as a space, so getPath returns the decoded path. With a query the raw
		 * text is kept as it is and must be a valid java.net.URI, or URI.create throws
		 * IllegalArgumentException.
		 */
		public static URI buildURI(final String uri, final String queryString) throws UnsupportedEncodingException {
			if (StringUtils.isBlank(queryString)) {
				try {
					return new URI(null, null, URLDecoder.decode(uri, "UTF-8"), null);
				} catch (final URISyntaxException e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}
			
			final StringBuilder uriBuilder = new StringBuilder();
			uriBuilder.append(uri).append('?').append(queryString);
			return URI.create(uriBuilder.toString());
		}

		/**
		 * Takes a map and takes the values of the headers and build a name,
		 * value pair string that is going to be used by the signature. The
		 * values of the headers are used as part of the signature, which means
		 * they are requirements for the header to be present. An update to a
		 * header with a different value will produce a different signature.
		 * 
		 * @param requestHeaders
		 *            request headers to be used as part of the signature
		 * @return this builder to be used in a chained call
		 */
		public Builder headers(final Map<String, Object> requestHeaders)
				throws HybrisSignatureException {
			final StringBuilder builder = new StringBuilder();
			for (final String headerKey : acceptedHeaders) {
				final String key = findRequestHeaderKey(
						requestHeaders.keySet(), headerKey);
				if (key != null) {
					final String valueString = buildValueString(headerKey,
							requestHeaders.get(key));
					builder.append(key).append('=').append(valueString);
				}
			}
			// Both names and values are lower-cased, so header case never changes the signature.
			// An empty map gives an empty string, which still passes build(). A null map throws
			// NullPointerException here.
			this.requestHeadersToBuild = builder.toString().toLowerCase();
			return this;
		}

		/**
		 * Takes multi-value map and takes the values of the headers and build a
		 * name, value pair string that is going to be used by the signature.
		 * The values of the headers are used as part of the signature, which
		 * means they are requirements for the header to be present. An update
		 * to a header with a different value will produce a different
		 * signature.
		 * 
		 * @param requestHeaders
		 *            request headers to be used as part of the signature
		 * @return this builder to be used in a chained call
		 */
		public Builder headers(
				final MultivaluedMap<String, String> requestHeaders)
				throws HybrisSignatureException {

			final StringBuilder builder = new StringBuilder();
			// Unlike the plain map overload, a null map is accepted and yields an empty header
			// string.
			if (requestHeaders != null) {
				for (final String headerKey : acceptedHeaders) {
					final String key = findRequestHeaderKey(
							requestHeaders.keySet(), headerKey);
					if (key != null) {
						final List<String> vals = requestHeaders.get(key);
						if (vals != null) {
							// Each value of a repeated header adds its own "name=value" pair.
							for (final String val : vals) {
								final String valueString = buildValueString(
										headerKey, val);
								builder.append(key).append('=')
										.append(valueString);
							}
						}
					}
				}
			}
			this.requestHeadersToBuild = builder.toString().toLowerCase();
			return this;
		}

		private String buildValueString(final String header, final Object value)
				throws HybrisSignatureException {
			if (value instanceof Collection) {
				// By operator precedence this rejects any empty collection, and a collection of
				// more than one element only for the tenant header.
				if (header.equalsIgnoreCase(SecurityConstants.TENANT_HEADER) && ((Collection) value).size() > 1 || ((Collection) value).size() == 0) {
					throw new HybrisSignatureException("TenantId value must be single, multi tenantID not supported");
				}
				final Collection values = (Collection) value;
				final StringBuilder builder = new StringBuilder();
				for (final Object val : values) {
					// Collection elements are joined with no separator; a null element throws
					// NullPointerException.
					builder.append(val.toString());
				}
				return builder.toString();
			}
			return value == null ? "" : value.toString();
		}

		/**
		 * Case-insensitive match; the first hit in the map's own key order wins, and the caller's
		 * spelling of the key is kept.
		 */
		private String findRequestHeaderKey(final Set<String> keys,
				final String headerKey) {
			for (final String key : keys) {
				if (key.equalsIgnoreCase(headerKey)) {
					return key;
				}
			}
			return null;
		}

		/**
		 * Create the new signature instance.
		 * 
		 * @return new instance of hybris signature
		 */
		public HybrisSignature build() throws HybrisSignatureException {
			assertParameters();
			return new HybrisSignature(this);
		}

		private void assertParameters() throws HybrisSignatureException {
			if (isBlank(this.requestMethodToBuild)) {
				throw new HybrisSignatureException(
						"Request method has to be passed to calculate signature");
			}

			// With the URI builders, a missing query adds the text "null" to the URI, so a
			// non-blank path always passes this check.
			if (isBlank(this.requestURIToBuild)) {
				throw new HybrisSignatureException(
						"Request URI has to be passed to calculate signature");
			}

			// An empty header string passes; only a build() with no headers() call is rejected.
			if (this.requestHeadersToBuild == null) {
				throw new HybrisSignatureException(
						"Request Headers has to be passed to calculate signature");
			}
		}

		private boolean isBlank(final String str) {
			// The literal "null" counts as blank, since the URI builders can produce that text.
			return str == null || str.isEmpty() || "null".equalsIgnoreCase(str);
		}
	}
}
