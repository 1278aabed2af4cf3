/*
 * RestCallException subtype that unwrap raises when the status is 500 or higher, so server
 * failures can be caught separately.
 */
package com.calvitro.commons.client;

public class RestServerException extends RestCallException {

    private static final long serialVersionUID = -1649623973577660805L;

    public RestServerException(final RestResponse< ? > response) {
        super(response);
    }

    public RestServerException(final RestResponse< ? > response, final Throwable cause) {
        super(response, cause);
    }

}
