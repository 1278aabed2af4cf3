/*
 * Stand-in for the maker's kernel, which no registry serves: only the members this project calls.
 */
package com.calvitro.kernel.api;

/**
 * An object the kernel persists.
 */
public interface ManagedObject {
}
