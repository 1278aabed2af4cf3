package com.calvitro.commons.client;

import javax.ws.rs.core.Response;

/**
 * Lets successful responses pass and fails a call answered with a client (4xx) or server (5xx)
 * error: the RestResponseException then unwraps to a RestCallException, or to a
 * RestServerException at 500 and above.
 */
public final class ExceptionRestResponseHandler implements RestResponseHandler {

    /**
     * Holds no state, so one shared instance serves every call.
     */
    public static final ExceptionRestResponseHandler INSTANCE = new ExceptionRestResponseHandler();

    private ExceptionRestResponseHandler() {
    }

    @Override
    public <T> RestResponse<T> handle(final RestResponse<T> response) throws RestResponseException {
        final int status = response.getStatusCode();
        // Checked first so 500 and above get the server exception; the check below then only sees
        // 400 to 499.
        if (status >= Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
            throw new RestResponseException(response, new RestServerException(response));
        }
        if (status >= Response.Status.BAD_REQUEST.getStatusCode()) {
            throw new RestResponseException(response, new RestCallException(response));
        }
        // Every status below 400, including redirects, passes unchanged.
        return response;
    }
}
