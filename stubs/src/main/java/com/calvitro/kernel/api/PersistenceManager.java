/*
 * Stand-in for the maker's kernel, which no registry serves: only the members this project calls.
 */
package com.calvitro.kernel.api;

/**
 * Persists managed objects.
 */
public interface PersistenceManager {
}
