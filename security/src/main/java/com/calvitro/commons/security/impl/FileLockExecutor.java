package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.HybrisSignatureException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class FileLockExecutor {

	private static final Logger LOG = LoggerFactory.getLogger(FileLockExecutor.class);

	@Value("${hybris.security.fileLock.lockTimeOutInMs:10000}")
	private long lockTimeOutInMs;

	@Value("${hybris.security.fileLock.waitInMs:100}")
	private long waitInMs;

	/**
	 * Executes a {@link FileLockOperation} on a file locked by a {@link FileLock} provided by {@link RandomAccessFile}.
	 * It tries to acquire an exclusive lock on the file within lockTimeOutInMs from
	 * hybris.security.fileLock.lockTimeOutInMs.
	 * The file is opened in a try-with-resources, so closed automatically.
	 * @param path the path to the key store file
	 * @param fileLockOperation the operation that needs to be done
	 */
	public void executeInFileLock(final String path, final FileLockOperation fileLockOperation) throws HybrisSignatureException {
		final long start = System.currentTimeMillis();
		boolean shouldTry = true;
		try {
			while (shouldTry) {
				if (!checkTimeOut(start)) {
					// A timeout of zero or less makes checkTimeOut return false, so the first pass
					// throws and the operation never runs.
					throw new HybrisSignatureException("Cannot lock the key store file in " + lockTimeOutInMs
							+ " mills " + "timeout");
				}
				try (final RandomAccessFile file = new RandomAccessFile(path, "rw")) {
					final FileChannel fileChannel = file.getChannel();
					// tryLock returns null when another process holds the lock. Within this JVM it
					// throws OverlappingFileLockException instead, which is handled below.
					final FileLock fileLock = fileChannel.tryLock();
					if (fileLock != null) {
						try {
							fileLockOperation.runInFileLock(fileChannel);
							// Set only on success; an exception from the operation leaves the loop
							// after the lock is released.
							shouldTry = false;
						} finally {
							safeClose(fileLock);
						}
					} else {
						if (LOG.isTraceEnabled()) { //NOSONAR
							LOG.trace("Key Store file is already locked going to sleep " + waitInMs + " mills");
						}
						sleep();
					}
				} catch (final OverlappingFileLockException e) {
					if (checkTimeOut(start)) {
						// Waits waitInMs between attempts, so with the defaults 10000 / 100 gives
						// about 100 tries.
						sleep();
					} else {
						throw new HybrisSignatureException("Cannot lock the key store file in " + lockTimeOutInMs
								+ " mills " + "timeout", e);
					}
				}
			}
		} catch (final IOException e) {
			throw new HybrisSignatureException("Exception occurred while tyring to lock the file.", e);
		}
	}

	private void safeClose(final FileLock fileLock) {
		try {
			fileLock.close();
		} catch (final IOException rel) {
			LOG.warn("Unable to release lock ", rel);
		}
	}

	private boolean checkTimeOut(final long start) throws HybrisSignatureException {

		if (lockTimeOutInMs > 0) {
			final long delta = System.currentTimeMillis() - start;
			if (delta > lockTimeOutInMs) {
				LOG.warn("Cannot acquire read lock within " + lockTimeOutInMs + " millis");
				return false;
			}
			return true;
		}
		return false;
	}

	private void sleep() throws HybrisSignatureException {
		if (LOG.isTraceEnabled()) { //NOSONAR
			// Checks trace but logs at debug, so the message shows only when trace is enabled.
			LOG.debug("Key Store file is already locked going to sleep " + waitInMs + " mills");
		}
		try {
			Thread.sleep(waitInMs);
		} catch (final InterruptedException e) {
			// An interrupt ends the wait: the flag is restored for the caller and no more tries are made.
			Thread.currentThread().interrupt();
			throw new HybrisSignatureException("Interrupted while waiting for key store lock.", e);
		}
	}

	public void setLockTimeOutInMs(long lockTimeOutInMs) {
		this.lockTimeOutInMs = lockTimeOutInMs;
	}

	public void setWaitInMs(long waitInMs) {
		this.waitInMs = waitInMs;
	}

	public long getLockTimeOutInMs() {
		return lockTimeOutInMs;
	}

	public long getWaitInMs() {
		return waitInMs;
	}
}
