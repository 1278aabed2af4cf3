package com.calvitro.commons.client.auth.basic;

import com.calvitro.commons.client.decorator.defaults.DefaultClientRequestDecorator;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

public class HttpBasicAuthDecorator extends DefaultClientRequestDecorator {
	private final String user;
	private final String password;

	public HttpBasicAuthDecorator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public void decorate(Client client) {
		HTTPBasicAuthFilter authFilter = new HTTPBasicAuthFilter(user,
				password);
		// The filter is added before the chained decorators run, so it is on the client before any
		// filters they add; each decorate call adds another filter.
		client.addFilter(authFilter);
		super.decorate(client);
	}
}
