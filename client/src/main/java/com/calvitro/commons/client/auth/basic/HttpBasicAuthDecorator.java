package com.calvitro.commons.client.auth.basic;

import com.calvitro.commons.client.decorator.defaults.DefaultClientRequestDecorator;
import javax.ws.rs.client.Client;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

public class HttpBasicAuthDecorator extends DefaultClientRequestDecorator {
	private final String user;
	private final String password;

	public HttpBasicAuthDecorator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public void decorate(Client client) {
		HttpAuthenticationFeature authFeature = HttpAuthenticationFeature.basic(user, password);
		// The feature is registered before the chained decorators run, so it is on the client before
		// anything they add; the client ignores a second registration of the feature.
		client.register(authFeature);
		super.decorate(client);
	}
}
