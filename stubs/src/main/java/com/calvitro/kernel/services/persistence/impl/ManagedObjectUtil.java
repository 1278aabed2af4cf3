/*
 * Stand-in for the maker's kernel, which no registry serves: only the members this project calls.
 */
package com.calvitro.kernel.services.persistence.impl;

import com.calvitro.kernel.api.ManagedObject;
import com.calvitro.kernel.services.persistence.GenericManagedObject;

/**
 * Access to the generic form of managed objects.
 */
public final class ManagedObjectUtil {

	private ManagedObjectUtil() {
	}

	public static GenericManagedObject getGenericManagedObject(final ManagedObject managedObject) {
		if (!(managedObject instanceof GenericManagedObject)) {
			throw new IllegalArgumentException("Not a generic managed object: " + managedObject);
		}
		return (GenericManagedObject) managedObject;
	}
}
