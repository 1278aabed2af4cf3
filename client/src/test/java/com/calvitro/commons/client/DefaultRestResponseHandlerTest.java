/*
 * Checks ExceptionRestResponseHandler: responses with 2xx status codes come back as the same
 * object, and 404, 500 and 505 each make handle throw RestResponseException.
 */
package com.calvitro.commons.client;

import javax.ws.rs.core.Response;

import org.junit.Assert;
import org.junit.Test;

/**
 * Testcase for {@link ExceptionRestResponseHandler}.
 */
public class DefaultRestResponseHandlerTest
{

	@Test
	public void testGood() throws RestResponseException
	{
		// 234 is not a standard status code but lies in the 2xx range, so success seems to be
		// judged by range rather than by a list of known codes.
		for (final int code : new int[]
		{ 200, 204, 234 })
		{
			final RestResponse<Void> rest = new RestResponse<Void>(Response.status(code).build());

			Assert.assertEquals("Response status code unchanged.", rest.getStatusCode(), code);
			final RestResponse<Void> retVal = ExceptionRestResponseHandler.INSTANCE.handle(rest);
			Assert.assertSame("Response stays as is.", rest, retVal);
		}
	}

	@Test(expected = RestResponseException.class)
	public void testBad404() throws RestResponseException
	{
		handle(404);
	}

	@Test(expected = RestResponseException.class)
	public void testBad500() throws RestResponseException
	{
		handle(500);
	}

	@Test(expected = RestResponseException.class)
	public void testBad505() throws RestResponseException
	{
		handle(505);
	}

	/**
	 * Builds a body-less response with the given status and passes it through the shared handler
	 * instance; the exception, if any, propagates to the test.
	 */
	private void handle(final int status) throws RestResponseException
	{
		final RestResponse<Void> rest = new RestResponse<Void>(Response.status(status).build());
		ExceptionRestResponseHandler.INSTANCE.handle(rest);
	}

}
