package com.calvitro.commons.web.authorization;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;

/**
 * {@link ExceptionMapper} which logs {@link AccessDeniedException}s and sets the http status of the response to {@code 403}.
 */
@Provider
public class AccessDeniedExceptionMapper implements ExceptionMapper<AccessDeniedException>
{
	/** the log */
	private static final Logger LOG = LoggerFactory.getLogger(AccessDeniedExceptionMapper.class);

	/** The tenant request header. */
	private static final String TENANT_REQUEST_HEADER = "X-tenantId";

	/** The user request header. */
	private static final String USER_REQUEST_HEADER = "X-user";

	/** The request. */
	@Context
	private HttpServletRequest request;

	/**
	 * Logs the given {@link AccessDeniedException} and sets the http status of the response to {@code 403}.
	 *
	 * @param cause
	 *           the exception
	 * @return the response
	 */
	@Override
	public Response toResponse(final AccessDeniedException cause)
	{
		// Either header may be absent, so null is logged as "?" instead of the literal "null".
		final String tenant = request.getHeader(TENANT_REQUEST_HEADER);
		final String user = request.getHeader(USER_REQUEST_HEADER);
		// Logged only at debug level, so denied requests are invisible under default levels.
		LOG.debug("Access for user '" + (user == null ? "?" : user) + "' of tenant '" + (tenant == null ? "?" : tenant)
				+ "' to resource '" + request.getPathInfo() + "' was rejected");

		// Status 403, with the exception message returned to the client as the plain-text body.
		return Response.status(Response.Status.FORBIDDEN).type(MediaType.TEXT_PLAIN_TYPE).entity(cause.getMessage()).build(); //NOSONAR
	}
}
