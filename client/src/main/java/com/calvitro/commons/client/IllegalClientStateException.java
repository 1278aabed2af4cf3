package com.calvitro.commons.client;

/**
 * A REST client is not in a state to make calls, e.g. it is misconfigured.
 */
public class IllegalClientStateException extends IllegalStateException {

    /**
     * Fixed for serialization; change it only when the serialized form changes on purpose.
     */
    private static final long serialVersionUID = 2307150482963428521L;

    /**
     * Unchecked, as a subclass of IllegalStateException, so callers need not declare it.
     */
    public IllegalClientStateException(final String message) {
        super(message);
    }

    public IllegalClientStateException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
