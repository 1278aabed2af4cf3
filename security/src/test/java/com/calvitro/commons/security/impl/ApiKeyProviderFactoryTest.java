/*
 * Builds a Spring context around ApiKeyProviderFactory, with three providers registered, and
 * checks that the factory hands out the provider named by keyProviderBeanName and that each
 * provider returns its key. Before the context starts, a key store file with one tenant1 entry is
 * written, and per-tenant and default keys are supplied through properties.
 */
package com.calvitro.commons.security.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.calvitro.commons.security.ApiKeyProvider;
import com.calvitro.commons.security.HybrisSignatureException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

public class ApiKeyProviderFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call writes the key store, sets the environment properties, registers the beans and
	 * refreshes, so the context it returns is ready to use.
	 */
	private AnnotationConfigApplicationContext context(final String keyProviderBeanName, final String apiKey)
			throws Exception {
		final File keyStoreFile = new File(folder.getRoot(), "keys.jceks");
		final Map<String, Object> settings = new HashMap<>();
		settings.put("hybris.security.apiKey", apiKey);
		settings.put("hybris.security.keystore.path", keyStoreFile.getPath());
		settings.put("hybris.security.keystore.password", "storepass");
		// Writes keys.jceks before the context starts, so the context's own HybrisKeyStore reads
		// tenant1's stored key from it; the file is loaded before the key is added and stored.
		final HybrisKeyStore writer = new HybrisKeyStore();
		writer.setPathToKeyStore(keyStoreFile.getPath());
		writer.setKeyStorePassword("storepass");
		writer.afterPropertiesSet();
		writer.loadKeysFromKeyStoreFile();
		writer.addKey("tenant1", "tenant1", "stored-key");
		writer.storeKeysInKeyStore();

		final Properties applicationProperties = new Properties();
		// A per-tenant key is given for tenant1 only, in the applicationProperties bean.
		applicationProperties.setProperty("hybris.security.apiKey.tenant1", "tenant1-key");

		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst makes these settings take precedence over the environment's other property
		// sources.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", settings));
		context.registerBean("applicationProperties", Properties.class, () -> applicationProperties);
		context.registerBean("defaultApiKeyProvider", DefaultApiKeyProvider.class);
		context.registerBean("multipleApiKeyProvider", MultipleApiKeyProvider.class);
		context.registerBean("keyStoreApiKeyProvider", KeyStoreApiKeyProvider.class);
		context.registerBean(HybrisKeyStore.class);
		context.registerBean(FileLockExecutor.class);
		// The service is wired by hand from the context's own key store and lock executor beans.
		context.registerBean("keyStoreService", DefaultKeyStoreService.class, () -> {
			final DefaultKeyStoreService service = new DefaultKeyStoreService();
			service.setHybrisKeyStore(context.getBean(HybrisKeyStore.class));
			service.setFileLockExecutor(context.getBean(FileLockExecutor.class));
			return service;
		});
		// The keyProviderBeanName property chooses which provider bean the factory returns.
		context.registerBean("apiKeyProvider", ApiKeyProviderFactory.class,
				bd -> bd.getPropertyValues().add("keyProviderBeanName", keyProviderBeanName));
		context.refresh();
		return context;
	}

	@Test
	public void theFactoryHandsOutTheConfiguredProvider() throws Exception {
		// The settings define no hybris.security.keyProvider, and the factory still returns
		// defaultApiKeyProvider.
		try (AnnotationConfigApplicationContext context = context("${hybris.security.keyProvider}", "default-key")) {
			final ApiKeyProvider provider = context.getBean("apiKeyProvider", ApiKeyProvider.class);
			assertSame(context.getBean("defaultApiKeyProvider"), provider);
			// The default provider returns the same configured key whatever the tenant.
			assertArrayEquals("default-key".toCharArray(), provider.getKey("any"));
		}
		try (AnnotationConfigApplicationContext context = context("multipleApiKeyProvider", "default-key")) {
			assertArrayEquals("tenant1-key".toCharArray(),
					context.getBean("apiKeyProvider", ApiKeyProvider.class).getKey("tenant1"));
			try {
				// tenant2 has no key property, so getKey throws HybrisSignatureException.
				context.getBean("apiKeyProvider", ApiKeyProvider.class).getKey("tenant2");
				fail("a tenant without a key property has no key");
			} catch (final HybrisSignatureException expected) {
				// expected
			}
		}
		try (AnnotationConfigApplicationContext context = context("keyStoreApiKeyProvider", "default-key")) {
			// The key store provider returns the key the writer stored for tenant1.
			assertArrayEquals("stored-key".toCharArray(),
					context.getBean("apiKeyProvider", ApiKeyProvider.class).getKey("tenant1"));
		}
	}

	@Test
	public void anUnresolvedDefaultKeyIsRefused() throws Exception {
		// With no provider name and the apiKey setting left as an unresolved placeholder, getKey
		// must throw HybrisSignatureException.
		try (AnnotationConfigApplicationContext context = context(null, "${unset}")) {
			context.getBean("apiKeyProvider", ApiKeyProvider.class).getKey("tenant1");
			fail("an unresolved key must be refused");
		} catch (final HybrisSignatureException expected) {
			// expected
		}
	}
}
