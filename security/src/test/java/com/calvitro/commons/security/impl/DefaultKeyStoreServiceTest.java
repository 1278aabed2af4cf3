/*
 * These tests cover tenant keys kept in a JCEKS file. A DefaultKeyStoreService writes and removes
 * keys through a HybrisKeyStore while holding a FileLockExecutor lock, and a second HybrisKeyStore
 * on the same path sees those changes after it reloads. A nested lock on one path is expected to
 * time out, and an AESBasedKeyStore is expected to return the AES-decrypted form of the stored key
 * and refuse writes. Each test works in its own TemporaryFolder, so no file state carries over
 * between tests.
 */
package com.calvitro.commons.security.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.util.ConversionUtil;

import java.io.File;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultKeyStoreServiceTest {

	/**
	 * JUnit creates a fresh directory before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Sets the path and store password before afterPropertiesSet, following the Spring order of
	 * properties first and then initialisation. The generic return keeps the concrete subtype, so
	 * AESBasedKeyStore callers need no cast.
	 */
	private <T extends HybrisKeyStore> T keyStore(final T keyStore, final File file) throws Exception {
		keyStore.setPathToKeyStore(file.getPath());
		keyStore.setKeyStorePassword("storepass");
		keyStore.afterPropertiesSet();
		return keyStore;
	}

	@Test
	public void addsReadsAndRemovesATenantKeyUnderTheFileLock() throws Exception {
		final File file = new File(folder.getRoot(), "keys.jceks");
		// no key store file yet: the first addKey creates it
		final HybrisKeyStore hybrisKeyStore = keyStore(new HybrisKeyStore(), file);

		// Only one thread takes the lock in this test, so the 2000 ms timeout should never be
		// reached.
		final FileLockExecutor lockExecutor = new FileLockExecutor();
		lockExecutor.setLockTimeOutInMs(2000);
		lockExecutor.setWaitInMs(10);
		final DefaultKeyStoreService service = new DefaultKeyStoreService();
		service.setHybrisKeyStore(hybrisKeyStore);
		service.setFileLockExecutor(lockExecutor);

		// Both tenants share one password, so the aliases alone tell the two entries apart.
		service.addKey("tenant1", "tenantpass", "api-key-1");
		service.addKey("tenant2", "tenantpass", "api-key-2");
		assertArrayEquals("api-key-1".toCharArray(), service.getKey("tenant1", "tenantpass"));

		// a second key store reads what the first wrote to the file
		final HybrisKeyStore reader = keyStore(new HybrisKeyStore(), file);
		// The reader loads explicitly, so it holds the file's content as written by both addKey
		// calls.
		reader.loadKeysFromKeyStoreFile();
		assertArrayEquals("api-key-2".toCharArray(), reader.getKey("tenant2", "tenantpass"));

		service.removeKey("tenant1");
		// The reader reloads so it sees the removal made through the service's key store.
		reader.loadKeysFromKeyStoreFile();
		assertEquals(java.util.Collections.singletonList("tenant2"), reader.getKeyStoreAliases());
		// Reading a removed alias is expected to throw HybrisSignatureException rather than return
		// null.
		try {
			reader.getKey("tenant1", "tenantpass");
			fail("removed key must be gone");
		} catch (final HybrisSignatureException expected) {
			// expected
		}
	}

	@Test
	public void aLockHeldElsewhereTimesOut() throws Exception {
		final File file = folder.newFile("locked.jceks");
		final FileLockExecutor lockExecutor = new FileLockExecutor();
		// A 200 ms timeout keeps the expected failure fast.
		lockExecutor.setLockTimeOutInMs(200);
		lockExecutor.setWaitInMs(10);
		try {
			lockExecutor.executeInFileLock(file.getPath(), channel -> {
				try {
					// The same path is locked again while the outer callback still holds it; if
					// the inner callback ran, the lock would have been granted twice.
					lockExecutor.executeInFileLock(file.getPath(), inner -> fail("lock was held"));
				} catch (final HybrisSignatureException e) {
					// The timeout is rethrown as KeyStoreAccessError, so it leaves the outer call
					// in a form the catch below can recognise.
					throw new KeyStoreAccessError("timed out", e);
				}
			});
			fail("the inner lock must time out");
		} catch (final KeyStoreAccessError expected) {
			assertEquals("timed out", expected.getMessage());
		}
	}

	@Test
	public void aesBasedKeyStoreReadsTheDecryptedKeyAndRefusesWrites() throws Exception {
		final File file = new File(folder.getRoot(), "aes.jceks");
		// 16 bytes make an AES-128 key and also exactly one cipher block.
		final byte[] raw = "0123456789abcdef".getBytes("UTF-8");
		final SecretKeySpec aesKey = new SecretKeySpec(raw, "AES");
		final KeyStore jceks = KeyStore.getInstance("JCEKS");
		// Loading from null initialises an empty key store in memory.
		jceks.load(null, null);
		jceks.setEntry("tenant1", new KeyStore.SecretKeyEntry(aesKey), new KeyStore.PasswordProtection("p".toCharArray()));
		try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
			// The store password must match the one the keyStore helper sets, or the AES key store
			// could not open the file.
			jceks.store(out, "storepass".toCharArray());
		}

		final AESBasedKeyStore aesKeyStore = keyStore(new AESBasedKeyStore(), file);
		aesKeyStore.loadKeysFromKeyStoreFile();
		// NoPadding works because the 16 input bytes fill exactly one AES block. The expected
		// value is those raw bytes decrypted with themselves as the key.
		final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey);
		assertArrayEquals(ConversionUtil.getChars(cipher.doFinal(raw)), aesKeyStore.getKey("tenant1", "p"));
		try {
			// The AES-based store is read-only, so adding a key is expected to throw
			// UnsupportedOperationException.
			aesKeyStore.addKey("tenant2", "p", "k");
			fail("read only");
		} catch (final UnsupportedOperationException expected) {
			// expected
		}
	}
}
