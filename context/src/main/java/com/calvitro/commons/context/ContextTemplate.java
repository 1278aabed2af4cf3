package com.calvitro.commons.context;

import java.util.Collections;
import java.util.Map;

/**
 * Template for executing tasks in context with context parameters.
 */
public abstract class ContextTemplate<T> {

	/**
	 * Constructor for single context parameter. Creates map for using
	 * {@link ContextTemplate#ContextTemplate(Map)}
	 * 
	 * @param key
	 * @param value
	 */
	public ContextTemplate(final String key, final Object value) {
		// The single pair is delegated first because this() must be the first statement. A null
		// value is allowed here; only a null key is rejected.
		this(Collections.singletonMap(key, value));

		if (key == null) {
			throw new IllegalArgumentException(
					"Context parameter key must not be null.");
		}
	}

	/**
	 * Constructor for context parameters.
	 * 
	 * @param params
	 */
	public ContextTemplate(final Map<String, ?> params) {
		// The map is kept by reference, not copied, so later changes to it alter what execute
		// binds. The unchecked cast is harmless because values are only read as Object.
		this.params = (Map<String, Object>) params;

		if (this.params == null) {
			throw new IllegalArgumentException(
					"Context parameters must not be null.");
		}
	}

    private final Map<String, Object> params;

	/**
	 * Getter for context parameters.
	 * 
	 * @return the context parameters
	 */
    public final Map<String, Object> getContextParams() {
		// The same map instance is returned. Callers can modify it unless it was built immutable.
		return params;
	}

	/**
	 * Abstract method that executes task.
	 * 
	 * @throws Exception
	 *             thrown while executing
	 */
	public abstract T execute() throws Exception;
}
