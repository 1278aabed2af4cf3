package com.calvitro.commons.client.decorator.client;

import javax.ws.rs.client.Client;

/**
 * Request decorator which sets some property on the clients {@link Configuration}.
 *
 */
public interface ClientRequestDecorator {
    /**
     * Decorates a client request.
     *
     * @param client
     *            the client
     */
    void decorate(Client client);

    /**
     * Lets further decorators be attached to this one.
     */
    void add(ClientRequestDecorator additionalClientRequestDecorator);

}
