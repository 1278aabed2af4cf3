/*
 * Serves keys from an in-memory HybrisKeyStore kept in step with its file. getKey reloads the
 * whole file at most once per loadIntervalInMs before reading. addKey and removeKey lock the file
 * through FileLockExecutor, reload it, change the in-memory store and write all of it back. The
 * store must be set before any call, and the executor before any write.
 */
package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.KeyStoreService;

import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;

/**
 * Default implementation of {@link KeyStoreService}.
 *
 * The keys are reloaded from the key store file by {@code getKey} when more than {@code loadIntervalInMs}
 * have passed since the last load.
 */
public class DefaultKeyStoreService implements KeyStoreService {

	private HybrisKeyStore hybrisKeyStore;
	private FileLockExecutor fileLockExecutor;
	private long loadIntervalInMs;
	/**
	 * Volatile makes the time visible across threads; reloads, adds and removes run one at a time.
	 */
	private volatile long lastTimeKeyStoreInitialized; //Thread safe usage


	@Override
	public char[] getKey(final String alias, final String password) throws HybrisSignatureException {
		// Keys written to the file from elsewhere show up after at most one interval.
		initializeKeyStoreIfNeeded();
		return hybrisKeyStore.getKey(alias, password);
	}

	@Override
	public synchronized void addKey(final String keyAliasName, final String passWordValue, final String encryptedKeyValue)
			throws HybrisSignatureException {
		fileLockExecutor.executeInFileLock(hybrisKeyStore.getPathToKeyStore(), new FileLockOperation() {

			@Override
			public void runInFileLock(final FileChannel fileChannel) {
				try {
					// The position is reset so the load reads the whole file from its start.
					fileChannel.position(0);
					// Reloading under the lock applies the change to the file's current contents,
					// not to an older in-memory copy.
					hybrisKeyStore.loadKeysFromKeyStoreFile(new NonCloseableInputStream(Channels.newInputStream(fileChannel)));
					hybrisKeyStore.addKey(keyAliasName, passWordValue, encryptedKeyValue);
					// Truncating first stops a shorter new store from leaving old trailing bytes.
					fileChannel.truncate(0);
					fileChannel.position(0);
					hybrisKeyStore.storeKeysInKeyStore(new NonCloseableOutputStream(Channels.newOutputStream(fileChannel)));
				} catch (final HybrisSignatureException|IOException e) {
					// Checked failures become KeyStoreAccessError because runInFileLock declares
					// no checked exceptions.
					throw new KeyStoreAccessError("Exception occurred while trying to add key to key store.", e);
				}
			}
		});
	}

	@Override
	public synchronized void removeKey(final String aliasName) throws HybrisSignatureException {
		fileLockExecutor.executeInFileLock(hybrisKeyStore.getPathToKeyStore(), new FileLockOperation() {

			@Override
			public void runInFileLock(final FileChannel fileChannel) {
				try {
					fileChannel.position(0);
					hybrisKeyStore.loadKeysFromKeyStoreFile(new NonCloseableInputStream(Channels.newInputStream(fileChannel)));
					hybrisKeyStore.removeKey(aliasName);
					fileChannel.truncate(0);
					fileChannel.position(0);
					hybrisKeyStore.storeKeysInKeyStore(new NonCloseableOutputStream(Channels.newOutputStream(fileChannel)));
				} catch (final HybrisSignatureException|IOException e) {
					throw new KeyStoreAccessError("Exception occurred while trying to remove key from key store.",
							e);
				}
			}
		});
	}

	/**
	 * Synchronized like addKey and removeKey, so a timed reload never overlaps a write on this
	 * instance.
	 */
	protected synchronized void initializeKeyStoreIfNeeded() throws HybrisSignatureException {
		final long currentTime = System.currentTimeMillis();
		// For example, with an interval of 60000 and a last load at 1000, a call at 61000 does not
		// reload (60000 is not greater), but one at 61001 does.
		if (currentTime - lastTimeKeyStoreInitialized > loadIntervalInMs) {
			hybrisKeyStore.loadKeysFromKeyStoreFile();
			// The time is set only after a successful load, so a failed load is retried on the
			// next call.
			lastTimeKeyStoreInitialized = currentTime;
		}
	}

	public void setHybrisKeyStore(final HybrisKeyStore hybrisKeyStore) {
		this.hybrisKeyStore = hybrisKeyStore;
	}

	public void setFileLockExecutor(final FileLockExecutor fileLockExecutor) {
		this.fileLockExecutor = fileLockExecutor;
	}

	public void setLoadIntervalInMs(final long loadIntervalInMs) {
		this.loadIntervalInMs = loadIntervalInMs;
	}

	public HybrisKeyStore getHybrisKeyStore() {
		return hybrisKeyStore;
	}

	public FileLockExecutor getFileLockExecutor() {
		return fileLockExecutor;
	}

	public long getLoadIntervalInMs() {
		return loadIntervalInMs;
	}
}
