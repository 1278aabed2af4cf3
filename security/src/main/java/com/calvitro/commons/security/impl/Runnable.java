package com.calvitro.commons.security.impl;

import java.nio.channels.FileChannel;

/**
 * A runnable code which means task that is able to get key store file lock
 */
public interface Runnable
{
    /**
     * Run the action using key store file locks
     * @param lock to use for creating lock
     */
    void runInFileLock(FileChannel lock);
}
