package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.HybrisSignature;
import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.util.RequestUtil;
import com.calvitro.commons.security.util.TimestampHeaderUtil;
import com.sun.jersey.api.client.ClientRequest;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Providers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Wrapper class for {@link ClientRequest} to be used when a ClientRequest needs to be signed. It
 * provides convenience of extracting the information required for signing the request.
 * 
 * Implementation uses an instance {@link ClientRequest} and {@link Providers} to be set during
 * initialization. The instance of Providers to be used is based on the implementation of Jersey
 * framework and need to be derived from the framework in concern to enable support to serialize and
 * extract entity data if needed.
 * 
 * Instance of wrapper will be created using the parameter to the filter method in concrete
 * implementation of Filter.
 * 
 * @see com.calvitro.commons.security.util.HybrisSignatureUtil
 * @see ClientRequest
 * @see HybrisSignatureException
 * 
 */
public class HybrisRequestWrapper {

	/** Logger instance for this class. */
	private static final Logger LOG = LoggerFactory
			.getLogger(HybrisRequestWrapper.class);
	/** Providers instance to be used for retrieving entity of the wrapped request. */
	private final Providers providers;
	/** ClientRequest instance to be wrapped. */
	private final ClientRequest clientRequest;

	/** Utility for generating X-Timestamp headers **/
	private final TimestampHeaderUtil timestampHeaderUtil;

	/**
	 * Constructor for wrapping a {@link ClientRequest}.
	 * 
	 * @param clientRequest
	 *            a {@link ClientRequest} to be wrapped
	 * @param timestampHeaderUtil
	 *            utility for generating the X-Timestamp header
	 * @param providers
	 *            a {@link Providers} instance to be used for serialising and deserializing the
	 *            entity
	 */
	public HybrisRequestWrapper(final ClientRequest clientRequest,
			final TimestampHeaderUtil timestampHeaderUtil,
			final Providers providers) {

		this.clientRequest = clientRequest;
		this.timestampHeaderUtil = timestampHeaderUtil;
		this.providers = providers;
	}

	/**
	 * Adds headers to request.
	 * 
	 * @param headerName
	 *            header name
	 * @param headerValue
	 *            header value
	 */
	public void addHeaderValue(final String headerName, final String headerValue) {
		clientRequest.getHeaders().add(headerName, headerValue);
	}

	/**
	 * Helper method for generating signature. Extracts the information from the wrapped
	 * {@link ClientRequest} and uses a {@link HybrisSignature} instance to generate signature.
	 * 
	 * <blockquote> HMAC-SHA1 "&lt;HTTP_METHOD&gt;&lt;URL_TO_SIGN&gt;[&lt;MD5 HASH OF
	 * REQUEST?&gt;][&lt;SORTED_HTTP_HEADERS&gt;]"; </blockquote>
	 * 
	 * @return the signature to be applied in {@link ClientRequest} request headers
	 * @throws HybrisSignatureException
	 *             if exception occurs while generating signature and in case request is invalid
	 */
	public String buildRequestSignature() throws HybrisSignatureException {
		// The entity is read before the headers, because hashing it may add an X-Entity header,
		// which must then be part of the signed header set.
		final HybrisSignature hybrisSignature = new HybrisSignature.Builder()
				.entity(getRequestEntity())
				.requestMethod(clientRequest.getMethod())
				.requestURI(clientRequest.getURI()).requestHeaders(getHeaders())
				.build();

		return hybrisSignature.toString();
	}

	/**
	 * Helper method to extract a map of Entity from the clientRequest if the request method is PUT
	 * or POST and converts map to string and generates MD5 hash.
	 * 
	 * @return a {@link String} of MD5 hash or empty string if the entity cannot be extracted
	 */
	private String getRequestEntity() {

		String entityToSign = "";

		final String method = clientRequest.getMethod();

		if (method != null) {
			final Object entity = clientRequest.getEntity();
			if (entity != null) {
				// An entity that yields no text leaves the result empty and adds no X-Entity
				// header.
				entityToSign = convertRequestEntityToString();
				if (StringUtils.hasText(entityToSign)) {
					// The value from convertRequestEntityToString is already an MD5 hex string, so
					// this hashes it a second time.
					entityToSign = createMD5Hash(entityToSign);
					addEntityToClientRequestHeader(entityToSign);
				}
			}

			return entityToSign;
		}

		return entityToSign;
	}

	/**
	 * Sets the X-Entity header of the request, replacing any existing value.
	 * 
	 * @param entityToSign
	 *            the hashed entity
	 */
	private void addEntityToClientRequestHeader(final String entityToSign) {

		// Removing first keeps exactly one X-Entity value when a request is signed again.
		if (clientRequest.getHeaders().get("X-Entity") != null) {
			clientRequest.getHeaders().remove("X-Entity");
		}
		clientRequest.getHeaders().add("X-Entity",
				entityToSign);
	}

	/**
	 * Helper method to parse Request entity and extract parameters from the {@link ClientRequest}
	 * on the basis of Providers instance. See also
	 * {@link RequestUtil#getEntityParameters(ClientRequest, Providers)} for more details on
	 * conversion of entity to map.
	 * 
	 * @return a String representing the extracted values from entity of the request
	 */
	private String convertRequestEntityToString() {

		MultivaluedMap<String, String> valueMap = null;

		try {
			valueMap = RequestUtil.getEntityParameters(clientRequest, providers);

			// An entity that cannot be read as form parameters gives an empty map, and so an empty
			// string rather than a failure.
			if (valueMap.size() > 0) {
				return valueMapToString(valueMap);
			} else {
				return "";
			}
		} catch (final HybrisSignatureException e) {
			// A parse failure is logged at debug level only and treated like an empty entity, so
			// signing still goes ahead without an entity hash.
			LOG.debug("Exception occurred while parsing request entity", e);
		}

		return "";
	}

	/**
	 * Helper method to convert a {@link MultivaluedMap} to string representation and generates MD5
	 * hash of the extracted values.
	 * 
	 * @param entityValueMap
	 *            a {@link MultivaluedMap} whose values to be considered for generating a MD5 hash of
	 *            values
	 * @return a {@link String} representing the MD5 hash
	 */
	protected String valueMapToString(
			final MultivaluedMap<String, String> entityValueMap) {
		final StringBuilder sb = new StringBuilder();

		for (final String key : entityValueMap.keySet()) {
			// Keys come in the map's own iteration order, and each value list is appended in its
			// toString form, e.g. key "a" with values [1] gives "a[1]".
			sb.append(key).append(entityValueMap.get(key));
		}

		return createMD5Hash(sb.toString());
	}

	/**
	 * Helper method to create MD5 hash from a given input string. It uses MD5
	 * {@link MessageDigest} algorithm.
	 * 
	 * @param entityValues
	 *            a {@link String} whose MD5 hash needs to be calculated
	 * @return a MD5 hash of type String or empty string if MD5 hash calculation is not possible
	 */
	private String createMD5Hash(final String entityValues) {
		try {
			final MessageDigest m = MessageDigest.getInstance("MD5");

			// All UTF-8 bytes are hashed, non-ASCII characters included.
			m.update(entityValues.getBytes(Charset.forName("UTF-8")));

			final BigInteger i = new BigInteger(1, m.digest());
			// Leading zero bytes of the digest are dropped, so the hex string can be shorter than
			// 32 characters.
			return i.toString(16);

		} catch (final NoSuchAlgorithmException e) {
			// MD5 must be present on every Java platform, so this path is not expected to run.
			LOG.warn("Exception occurred while creating MD5 hash", e);
		}

		return "";
	}

	/**
	 * Helper method for extracting {@link Map} of headers and their corresponding values from the
	 * {@link ClientRequest}. It returns a {@link TreeMap} of HTTP headers and their values which
	 * maintains all keys in lexicographical order.
	 * 
	 * @return a {@link TreeMap} containing names of headers as keys and their corresponding values
	 */
	private Map<String, Object> getHeaders() {
		// The TreeMap orders header names by case-sensitive natural string order, giving the
		// sorted header part of the signature.
		final TreeMap<String, Object> headers = new TreeMap<String, Object>();
		final MultivaluedMap<String, Object> requestHeaders = clientRequest.getHeaders();

		for (final String key : requestHeaders.keySet()) {
			headers.put(key, requestHeaders.get(key));
		}

		// The timestamp is set both on the outgoing request, replacing one of an earlier signing,
		// and in the signed map, so the server sees the one value that was signed.
		final String currentTimeStamp = timestampHeaderUtil.getCurrentTimeStamp();
		clientRequest.getHeaders().putSingle("X-Timestamp",
				currentTimeStamp);
		headers.put("X-Timestamp", currentTimeStamp);

		return headers;
	}
}
