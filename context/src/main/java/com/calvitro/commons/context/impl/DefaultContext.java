/*
 * Keeps context parameters in a per-thread sorted map and runs ContextTemplate tasks with the
 * template's parameters bound for the duration of the call. Every execute overload delegates to
 * the four-argument form, which walks the template's parameters recursively through doExecute.
 * Each parameter is bound via set and, when its name is in MDC_PARAMETER_NAMES, also copied into
 * the SLF4J MDC; unwinding removes only the bindings this call added. getParam and setParam read
 * and write the same thread's map directly.
 */
package com.calvitro.commons.context.impl;

import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.ContextParamRedeclaredException;
import com.calvitro.commons.context.ContextTemplate;
import com.calvitro.commons.context.ContextTemplateExecutionException;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.MDC;

/**
 * Default implementation of {@link Context}.
 */
public class DefaultContext implements Context {
	/**
	 * Each thread gets its own map, created empty on first access, so parameters bound on one
	 * thread are never seen by another.
	 */
	@SuppressWarnings("serial")
	private final ThreadLocal<Map<String, Object>> params = new ThreadLocal<Map<String, Object>>() {

		@Override
        protected Map<String, Object> initialValue() {
			return new TreeMap<String, Object>();
		}
	};

	@Override
    public <T> T getParam(final String key) {
		return (T) contextParams().get(key);
	}

	@Override
    public <T> void setParam(final String key, final T param) {
		contextParams().put(key, param);
	}

	private Map<String, Object> contextParams() {
		return params.get();
	}

	@Override
    public <T> T execute(final ContextTemplate<T> templateMethod)
			throws ContextTemplateExecutionException {
		// Unthrowable fills unused tunnel slots; it is a RuntimeException that is never
		// constructed, so it can never match a checked exception in the catch below.
		return execute(templateMethod, Unthrowable.class, Unthrowable.class,
				Unthrowable.class);
	}

	@Override
    public <T, E extends Exception> T execute(
			final ContextTemplate<T> templateMethod, final Class<E> tunnel1)
			throws E, ContextTemplateExecutionException {
		return execute(templateMethod, tunnel1, Unthrowable.class,
				Unthrowable.class);
	}

	@Override
    public <T, E extends Exception, F extends Exception> T execute(
			final ContextTemplate<T> templateMethod, final Class<E> tunnel1,
			final Class<F> tunnel2) throws E, F,
			ContextTemplateExecutionException {
		return execute(templateMethod, tunnel1, tunnel2, Unthrowable.class);
	}

	@Override
    public <T, E extends Exception, F extends Exception, G extends Exception> T execute(
			final ContextTemplate<T> templateMethod, final Class<E> tunnel1,
			final Class<F> tunnel2, final Class<G> tunnel3) throws E, F, G {
		if (templateMethod == null) {
			throw new IllegalArgumentException(
					"ContextTemplate must not be null.");
		}

		try {
			return doExecute(templateMethod.getContextParams().entrySet()
					.iterator(), templateMethod);
		} catch (final RuntimeException e) {
			// Runtime exceptions, including ContextParamRedeclaredException, pass through
			// unchanged before any tunnel check.
			throw e;
		} catch (final Exception e) {
			// A checked exception is rethrown as is when it is an instance of any tunnel class,
			// e.g. an IOException with tunnel1 IOException.class; any other checked exception is
			// wrapped.
			if (tunnel1.isAssignableFrom(e.getClass())) {
				throw (E) e;
			} else if (tunnel2.isAssignableFrom(e.getClass())) {
				throw (E) e;
			} else if (tunnel3.isAssignableFrom(e.getClass())) {
				throw (E) e;
			} else {
				throw new ContextTemplateExecutionException(templateMethod,
						"Failed to execute context template.", e);
			}
		}
	}

	/**
	 * Binds one parameter per recursion level and runs the template once the iterator is
	 * exhausted; the finally blocks unwind in reverse, so for params {a, b} the order is bind a,
	 * bind b, execute, unbind b, unbind a.
	 */
	private <T> T doExecute(
			final Iterator<Map.Entry<String, Object>> contextParamsItr,
			final ContextTemplate<T> templateMethod) throws Exception {
		if (contextParamsItr.hasNext()) {
			Map.Entry<String, ?> entry = contextParamsItr.next();

			final String key = entry.getKey();
			final boolean remove = set(key, entry.getValue());
			final boolean mdc = MDC_PARAMETER_NAMES.contains(key);
			try {
				if (mdc) {
					// String.valueOf turns a null parameter value into the text "null" in the MDC.
					MDC.put(key, String.valueOf(entry.getValue()));
				}

				return doExecute(contextParamsItr, templateMethod);
			} finally {
				// Only keys that this call introduced are removed. A key that already held an
				// equal value stays, so an enclosing execute keeps its binding and MDC value.
				if (mdc && remove) {
					MDC.remove(key);
				}

				if (remove) {
					contextParams().remove(key);
				}
			}
		} else {
			return templateMethod.execute();
		}
	}

	/**
	 * Returns true only when the key had no non-null value, meaning this call owns the binding. An
	 * equal existing value stays and returns false; a different one is put back before throwing,
	 * so the enclosing binding survives the rejection.
	 */
	private boolean set(final String key, final Object value) {
		final Object previous = contextParams().put(key, value);
		if (previous != null && !previous.equals(value)) {
			contextParams().put(key, previous);
			throw new ContextParamRedeclaredException(key, previous, value);
		} else {
			return previous == null;
		}
	}

	static final class Unthrowable extends RuntimeException {

		private static final long serialVersionUID = 4911061819875453334L;

		private Unthrowable() {
			// never construct
		}
	}
}
