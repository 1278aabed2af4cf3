package com.calvitro.commons.security.impl;

import java.nio.channels.FileChannel;

/**
 * Callback operation used by {@link FileLockExecutor} 
 * 
 */
public interface FileLockOperation {
	/**
	 * Errors must go out as unchecked exceptions, since this method declares no checked ones.
	 */
	void runInFileLock(FileChannel fileChannel);
}
