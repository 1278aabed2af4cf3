package com.calvitro.commons.client;

/**
 * An endpoint's URI cannot be assembled from its configuration.
 */
public class InvalidEndpointURIException extends IllegalClientStateException {

    private static final long serialVersionUID = -1944210367520431379L;

    /**
     * Takes the underlying URI error as cause; there is no message-only constructor.
     */
    public InvalidEndpointURIException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
