/*
 * Unchecked failure for a finished call that carries its RestResponse. The message is built from
 * the status: 404 gives "Failed to call rest resource: 404 - Not Found", while a code with no
 * Response.Status constant, such as 299, omits the reason phrase.
 */
package com.calvitro.commons.client;

import javax.ws.rs.core.Response;

public class RestCallException extends RuntimeException {

    private static final long serialVersionUID = -5471519655897662602L;

    private final RestResponse< ? > response;

    public RestCallException(final RestResponse< ? > response) {
        this(response, null);
    }

    public RestCallException(final RestResponse< ? > response, final Throwable cause) {
        super(buildMessage(response), cause);
        this.response = response;
    }

    private static String buildMessage(final RestResponse< ? > response) {
        final StringBuilder ret = new StringBuilder().append("Failed to call rest resource: ").append(response.getStatusCode());
        final Response.Status status = response.getStatus();
        if (status != null) {
            ret.append(" - ").append(status.getReasonPhrase());
        }
        return ret.toString();
    }

    /**
     * Reads the code RestResponse captured at construction, so it stays valid after the underlying
     * Response has been closed.
     */
    public int getStatusCode() {
        return getResponse().getStatusCode();
    }

    public RestResponse< ? > getResponse() {
        return response;
    }

}
