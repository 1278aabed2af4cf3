/*
 * Forms a chain of client decorators, where decorate does nothing itself and hands the client to
 * the next decorator, if one is set.
 */
package com.calvitro.commons.client.decorator.defaults;

import com.calvitro.commons.client.decorator.client.ClientRequestDecorator;
import javax.ws.rs.client.Client;

public class DefaultClientRequestDecorator implements ClientRequestDecorator {
	private ClientRequestDecorator nextDecorator;

	@Override
	public void decorate(Client client) {
		if (nextDecorator != null)
			nextDecorator.decorate(client);
	}

	@Override
	public void add(ClientRequestDecorator decorator) {
		// Replaces any earlier next decorator, so only the last one added runs.
		nextDecorator = decorator;
	}
}
