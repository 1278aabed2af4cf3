package com.calvitro.commons.web.authorization;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.springframework.security.web.authentication.preauth.PreAuthenticatedCredentialsNotFoundException;

/**
 * {@link ExceptionMapper} which sets the http status of the response to {@code 412} for
 * {@link PreAuthenticatedCredentialsNotFoundException}
 */
@Provider
public class PreAuthenticatedCredentialsNotFoundExceptionMapper
		implements ExceptionMapper<PreAuthenticatedCredentialsNotFoundException>
{
	/**
	 * Sets the http status of the response to {@code 412} for the given
	 * {@link PreAuthenticatedCredentialsNotFoundException}.
	 *
	 * @param cause
	 *           the exception
	 * @return the response
	 */
	@Override
	public Response toResponse(final PreAuthenticatedCredentialsNotFoundException cause)
	{
		// Status 412 marks a request that lacks the pre-authenticated credentials. The exception
		// message is returned as the plain-text body.
		return Response.status(Response.Status.PRECONDITION_FAILED).type(MediaType.TEXT_PLAIN_TYPE).entity(cause.getMessage()).build(); //NOSONAR
	}
}
