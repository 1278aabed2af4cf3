package com.calvitro.commons.monitoring.helper;

/**
 * A callback interface for counting operations. This is to wrap a counting operation with logic to fetch a value for a
 * given tenant.
 *
 * @param <T>
 */
public interface CountingOperation<T> {

    /**
     * Perform number calculation.
     *
     * @return the amount
     */
    T count();
}
