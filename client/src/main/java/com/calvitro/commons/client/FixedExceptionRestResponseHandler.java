/*
 * Fails a call with one prepared exception instance when the response carries exactly the
 * configured status, and returns any other response unchanged.
 */
package com.calvitro.commons.client;

/**
 * On its status, fails the call with the given exception instance.
 */
class FixedExceptionRestResponseHandler implements RestResponseHandler {

    private final int status;
    private final Exception exception;

    FixedExceptionRestResponseHandler(final int status, final Exception exception) {
        this.status = status;
        this.exception = exception;
    }

    @Override
    public <T> RestResponse<T> handle(final RestResponse<T> response) throws RestResponseException {
        // Only an exact match counts: a handler set up for 404 returns a 403 or 500 response as it
        // came.
        if (response.getStatusCode() == status) {
            throw new RestResponseException(response, exception);
        }
        return response;
    }
}
