package com.calvitro.commons.security.util;

import com.calvitro.commons.security.HybrisSignatureException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collection;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Providers;

/**
 * Helper class to provide convenience methods for accessing content type specific information in a
 * request.
 * 
 */
public final class RequestUtil {

	/**
	 * Annotations instance to be used while messageBody Reader and Writers to not specify any
	 * annotation
	 */
	private static final Annotation[] EMPTY_ANNOTATIONS = new Annotation[] {};

	// Suppress default constructor for noninstantiability.
	private RequestUtil() {
		// This fails only when assertions are enabled; the private constructor already stops
		// outside instantiation.
		assert false;
	}

	/**
	 * Helper method to retrieve a MediaType from {@link ClientRequest}
	 * 
	 * @param req
	 *            {@link ClientRequest} instance.
	 * @return MediaType of the given {@link ClientRequest} instance, or an empty string if there is
	 *         no single Content-Type header
	 */
	public static String getMediaType(final ClientRequest req) {

		final Object rawType = req.getHeaders().get("Content-Type");

		if (rawType == null) {
			return "";
		}

		// Jersey header maps hold lists, so several Content-Type values give an empty type rather
		// than picking one.
		if (rawType instanceof Collection<?>) {
			final Collection<?> rawTypes = (Collection<?>) rawType;
			if (rawTypes.size() == 1) {
				// if there is only one object proceed
				return rawTypes.iterator().next().toString();
			}
			return "";
		}

		return rawType.toString();
	}

	/**
	 * Retrieves MultiVauledMap of type <string,string> from a given {@link ClientRequest}. Works
	 * only for Request mMethods for POST and PUT i.e. request which has entities in them.
	 * 
	 * Rely on the Providers parameter which provides access to entity reader and writers associated
	 * with given request to convert a {@link ClientRequest} into {@link MultivaluedMap}. Note: This
	 * expects the Entity in POST request to be serializable into a Map.
	 * 
	 * <pre>
	 * Reads generic Jersey forms via {@link MultivaluedMapProvider} stored in the system as providers
	 * and readers interfaces.
	 * </pre>
	 * 
	 * @param req
	 *            request to be parsed for entries in entity
	 * @param providers
	 *            instance of {@link Providers} which can be used to obtain {@link MessageBodyReader}
	 *            and instances of type {@link MessageBodyWriter}
	 * @return a MultiValuedMap of type <string,String>
	 * @throws HybrisSignatureException
	 *             if an exception occurs while parsing entity from the {@link ClientRequest} and
	 *             parsing the entity {@link MultivaluedMap}
	 */
	@SuppressWarnings("unchecked")
	public static final MultivaluedMap<String, String> getEntityParameters(
			final ClientRequest req, final Providers providers)
			throws HybrisSignatureException {

		Object entity = req.getEntity();
		final String methodName = req.getMethod();
		final String contentTypeString = getMediaType(req);

		// Only POST or PUT with a form-urlencoded content type is parsed; every other request
		// gives an empty map.
		if (null != providers
				&& null != entity
				&& null != methodName
				&& ("POST".equalsIgnoreCase(methodName) || "PUT"
						.equalsIgnoreCase(methodName))
				&& contentTypeString
						.equalsIgnoreCase(MediaType.APPLICATION_FORM_URLENCODED_TYPE
								.toString())) {
			// A map entity is returned directly without checking its element types, so non-String
			// values can pass through the unchecked cast.
			if (entity instanceof MultivaluedMap) {
				return (MultivaluedMap<String, String>) entity;
			}

			Type type = entity.getClass();

			// A GenericEntity is unwrapped so the writer is chosen using the declared generic type
			// of the inner object.
			if (entity instanceof GenericEntity) {
				final GenericEntity<?> ge = (GenericEntity<?>) entity;
				type = ge.getType();
				entity = ge.getEntity();
			}

			final Class<?> entityClass = entity.getClass();

			final ByteArrayOutputStream out = new ByteArrayOutputStream();

			// This writes the entity as form data and reads it back, turning any form-serialisable
			// object into a parameter map.
			final MessageBodyWriter writer = providers.getMessageBodyWriter(
					entityClass, type, EMPTY_ANNOTATIONS,
					MediaType.APPLICATION_FORM_URLENCODED_TYPE);

			try {
				// A null writer or reader, when no provider handles the type, leads to a
				// NullPointerException rather than a HybrisSignatureException.
				writer.writeTo(entity, entityClass, type, EMPTY_ANNOTATIONS,
						MediaType.APPLICATION_FORM_URLENCODED_TYPE, null, out);
			} catch (WebApplicationException | IOException wae) {
				throw new HybrisSignatureException("Exception while converting entity", wae);

			}

			final ByteArrayInputStream in = new ByteArrayInputStream(
					out.toByteArray());

			final MessageBodyReader<MultivaluedMap> messageBodyReader = providers
					.getMessageBodyReader(MultivaluedMap.class,
							MultivaluedMap.class, EMPTY_ANNOTATIONS,
							MediaType.APPLICATION_FORM_URLENCODED_TYPE);

			try {
				return messageBodyReader.readFrom(MultivaluedMap.class,
						MultivaluedMap.class, EMPTY_ANNOTATIONS,
						MediaType.APPLICATION_FORM_URLENCODED_TYPE, null, in);
			} catch (IOException ioe) {
				throw new HybrisSignatureException(
						"Exception Occurred while parsing request entity", ioe);
			}
		}

		return new MultivaluedMapImpl();
	}
}
