/*
 * Runs every test of a subclass against one Grizzly web container that is started once per test
 * class rather than once per test method. JUnit makes a new instance for each test method, so
 * setUp only lets the first instance (kept in self) call JerseyTest.setUp, and the container it
 * starts is then reused. tearDown does nothing per test. The static stop method tears the
 * container down after the class and clears self, so the next test class starts its own container.
 */
package com.calvitro.commons.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.test.framework.AppDescriptor;
import com.sun.jersey.test.framework.JerseyTest;
import com.sun.jersey.test.framework.WebAppDescriptor;
import com.sun.jersey.test.framework.spi.container.TestContainer;
import com.sun.jersey.test.framework.spi.container.TestContainerException;
import com.sun.jersey.test.framework.spi.container.TestContainerFactory;
import com.sun.jersey.test.framework.spi.container.grizzly2.web.GrizzlyWebTestContainerFactory;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

import org.junit.AfterClass;

/**
 * Base class for REST client tests that share one Grizzly web container per test class.
 */
public abstract class AbstractRestClientTest extends JerseyTest
{

	/**
	 * The first instance set up; only it starts the container, which is stopped again in {@link #stop()}.
	 */
	private static AbstractRestClientTest self;
	/**
	 * Set in start() when the Grizzly container is first created; volatile so that write is
	 * visible to any thread that later calls getSelfContainer.
	 */
	private static volatile TestContainer selfContainer;

	public AbstractRestClientTest(final WebAppDescriptor wap)
	{
		super(wap);
	}

	protected TestContainer getSelfContainer()
	{
		return selfContainer;
	}

	/**
	 * @see JerseyTest#getTestContainerFactory()
	 */
	@Override
	protected TestContainerFactory getTestContainerFactory() throws TestContainerException
	{
		// Only WebAppDescriptor is supported, and the baseUri handed to create is not used: the
		// returned container works out its own base URI from getPortNumber.
		return new TestContainerFactory()
		{

			@Override
			public Class<WebAppDescriptor> supports()
			{
				return WebAppDescriptor.class;
			}

			@Override
			public TestContainer create(final URI baseUri, final AppDescriptor ad) throws IllegalArgumentException
			{

				return new TestContainer()
				{

					// Created lazily by start(), so stop() relies on start() having run first.
					private TestContainer delegate;

					@Override
					public void stop()
					{
						this.delegate.stop();
					}

					@Override
					public void start()
					{
						if (this.delegate == null)
						{
							// Built only on the first start, so a later start restarts the same
							// Grizzly container instead of making a second one, and the container
							// is also published to the static field.
							this.delegate = new GrizzlyWebTestContainerFactory().create(getBaseUri(), ad);
							selfContainer = this.delegate;
						}
						this.delegate.start();
					}

					@Override
					public Client getClient()
					{
						return null;
					}

					@Override
					public URI getBaseUri()
					{
						return UriBuilder.fromUri("http://" + "localhost" + "/").port(getPort(getPortNumber())).build();
					}
				};
			}
		};
	}

	/**
	 * @see JerseyTest#setUp()
	 */
	@Override
	public void setUp() throws Exception
	{
		// Only the first instance of the class starts the container; later test instances find
		// self set and skip setup.
		if (self == null)
		{
			self = this;
			super.setUp();
		}
	}

	/**
	 * @see JerseyTest#tearDown()
	 */
	@Override
	public void tearDown()
	{
		// container is stopped once in stop()
	}

	/**
	 * Runs once after all tests of the class; clearing self lets the next test class start a fresh
	 * container.
	 */
	@AfterClass
	public static void stop() throws Exception
	{
		self.stopContainer();
		self = null;
	}

	private void stopContainer() throws Exception
	{
		// The static stop method cannot call super.tearDown, so it reaches JerseyTest's teardown
		// through this instance method on the stored first instance.
		super.tearDown();
	}

	/**
	 * Port each subclass wants its container on, passed through JerseyTest.getPort when the base
	 * URI is built.
	 */
	public abstract int getPortNumber();

}
