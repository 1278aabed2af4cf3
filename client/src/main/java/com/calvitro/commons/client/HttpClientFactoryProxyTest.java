/*
 * Checks how ClientConfigFactoryBean picks a proxy from its proxy setting and from the JVM
 * http.proxy* system properties. init saves the four original property values before each test,
 * and clean writes them back afterwards, so the values one test sets do not leak into the next.
 * The tests expect the following: "none" leaves the proxyURI property unset even when JVM
 * properties exist; an explicit host:port becomes an http URI and beats the JVM properties; "auto"
 * builds the URI from the JVM host and port and adds proxy credentials from the user and password
 * properties. The last test checks that the Spring context yields a Client with no proxy URI.
 */
package com.calvitro.commons.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.client.apache.config.DefaultApacheHttpClientConfig;

import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class HttpClientFactoryProxyTest
{

	private String host;
	private String port;
	private String user;
	private String password;

	@Before
	public void init()
	{
		this.host = System.getProperty("http.proxyHost");
		this.port = System.getProperty("http.proxyPort");
		this.user = System.getProperty("http.proxyUser");
		this.password = System.getProperty("http.proxyPassword");

	}

	@After
	public void clean()
	{
		// System.setProperty rejects a null value, so a property that was unset before the test is
		// written back as an empty string.
		System.setProperty("http.proxyHost", null == this.host ? "" : this.host);
		System.setProperty("http.proxyPort", null == this.port ? "" : this.port);
		System.setProperty("http.proxyUser", null == this.user ? "" : this.user);
		System.setProperty("http.proxyPassword", null == this.password ? "" : this.password);
	}

	@Test
	public void shouldNotSetProxy()
	{

		// given
		final ClientConfigFactoryBean obj = new ClientConfigFactoryBean();
		// "none" has to win even though JVM proxy properties are set just below.
		obj.setProxy("none");
		System.setProperty("http.proxyHost", "aaa");
		System.setProperty("http.proxyPort", "55");

		// when
		final DefaultApacheHttpClientConfig config = (DefaultApacheHttpClientConfig) obj.getObject();

		// then
		Assert.assertNull(config.getProperty("com.sun.jersey.impl.client.httpclient.proxyURI"));

	}

	@Test
	public void shouldSetPropProxy()
	{

		// given
		final ClientConfigFactoryBean obj = new ClientConfigFactoryBean();
		obj.setProxy("proxy.com:2020");
		System.setProperty("http.proxyHost", "aaa");
		System.setProperty("http.proxyPort", "55");

		// when
		final DefaultApacheHttpClientConfig config = (DefaultApacheHttpClientConfig) obj.getObject();

		// then
		Assert.assertEquals("http://proxy.com:2020",
				(String) config.getProperty("com.sun.jersey.impl.client.httpclient.proxyURI"));

	}

	@Test
	public void shouldSetJvmPropProxy()
	{

		// given
		final ClientConfigFactoryBean obj = new ClientConfigFactoryBean();
		obj.setProxy("auto");
		System.setProperty("http.proxyHost", "aaa");
		System.setProperty("http.proxyPort", "55");

		// when
		final DefaultApacheHttpClientConfig config = (DefaultApacheHttpClientConfig) obj.getObject();

		// then
		Assert.assertEquals("http://aaa:55",
				(String) config.getProperty("com.sun.jersey.impl.client.httpclient.proxyURI"));
	}

	@Test
	public void shouldSetProxyAuth()
	{

		// given
		final ClientConfigFactoryBean obj = new ClientConfigFactoryBean();
		obj.setProxy("auto");
		System.setProperty("http.proxyHost", "aaa");
		System.setProperty("http.proxyPort", "55");
		System.setProperty("http.proxyUser", "user");
		System.setProperty("http.proxyPassword", "pass");

		// when
		final DefaultApacheHttpClientConfig config = (DefaultApacheHttpClientConfig) obj.getObject();

		// then
		final UsernamePasswordCredentials proxyCredentials = (UsernamePasswordCredentials) config.getState().getHttpState()
				.getProxyCredentials(AuthScope.ANY_REALM, "aaa");
		Assert.assertEquals("user", proxyCredentials.getUserName());
		Assert.assertEquals("pass", proxyCredentials.getPassword());
	}

	@Test
	public void shouldNotSetProxyIntegrationTest()
	{

		// given

		System.setProperty("http.proxyHost", "aaa");
		System.setProperty("http.proxyPort", "55");

		// when
		final ConfigurableApplicationContext ctx = new ClassPathXmlApplicationContext(
				"/hybris-commons-rest-client-spring-test.xml");
		// The finally block closes the context even when the assertion fails, so its beans do not
		// outlive the test.
		try
		{

			// then
			Assert.assertEquals(null, ctx.getBean(Client.class).getProperties()
					.get("com.sun.jersey.impl.client.httpclient.proxyURI"));
		}
		finally
		{
			ctx.close();
		}

	}


}
