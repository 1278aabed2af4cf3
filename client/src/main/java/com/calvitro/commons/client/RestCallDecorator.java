package com.calvitro.commons.client;

/**
 * Hook that can change a builder just before its request is sent.
 */
public interface RestCallDecorator {

    /**
     * Decorates the RestCall before it is executed.
     * <p>
     * This will not be invoked, if an exception (dirty or clean) is thrown before the actual resource is called.
     *
     * @param restCallBuilder the RestCall about to be executed
     * @return the Decorated RestCall
     */
    RestCallBuilder decorate(final RestCallBuilder restCallBuilder);

}
