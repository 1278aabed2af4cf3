package com.calvitro.commons.configuration.impl;

import com.calvitro.commons.configuration.PerKeyReloadingStrategy;

import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * A simple, time-based reloading strategy implementation. First invocation of reloadingRequired() for any given key will
 * always return true. Second and all subsequent invocations related to this key will return true only if the last
 * reloading of the related key occurred longer ago than the configured reload delay.
 *
 */
public class TimeBasedPerKeyReloadingStrategy implements PerKeyReloadingStrategy {

	private static final int DEFAULT_REFRESH_INTERVAL_MS = 5000;

	private int refreshInterval = DEFAULT_REFRESH_INTERVAL_MS;

	private final SizeLimitedMap<String, Long> lastAccessTimes = new SizeLimitedMap<String, Long>();

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.PerKeyReloadingStrategy#reloadingRequired(java.lang.String)
	 */
	@Override
	public boolean reloadingRequired(final String key) {
		final Long lastAccess = lastAccessTimes.getValueForKey(key);

		// An unknown key, or one evicted from the size-limited map, always forces a reload.
		if (lastAccess == null) {
			return true;
		}

		// A reload is required only when strictly more than refreshInterval ms have passed. With
		// the default 5000 and a last reload at t=10000, the time must be past 15000.
		return now() - refreshInterval > lastAccess.longValue();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.calvitro.commons.configuration.PerKeyReloadingStrategy#reloadingPerformed(java.lang.
	 * String)
	 */
	@Override
	public void reloadingPerformed(final String key) {
		// A reload is recorded as done only when this is called; reloadingRequired itself stores
		// nothing.
		lastAccessTimes.putValueForKey(key, now());
	}

	private Long now() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * @param refreshDelay
	 *            the maximum refresh interval in milliseconds.
	 */
	public void setRefreshDelay(final int refreshDelay) {
		this.refreshInterval = refreshDelay;
	}

	/**
	 * @param maximalElements
	 *            the maximum number of keys whose last reload time is remembered
	 */
	public void setMaximalElements(final int maximalElements) {
		lastAccessTimes.setMaxSize(maximalElements);
	}

	private static class Tuple<T, S> {

		private final T key;
		private final S value;

		public Tuple(final T key, final S value) {
			this.key = key;
			this.value = value;
		}

		public Tuple(final T key) {
			this.key = key;
			this.value = null;
		}

		/**
		 * Equality and hash use the key only, so a key-only tuple can find and remove the stored
		 * tuple whatever its value.
		 */
		@Override
		public boolean equals(final Object obj) {

			if (obj == null) {
				return false;
			}

			if (obj.getClass() != this.getClass()) {
				return false;
			}

			final Tuple<?, ?> tuple = ((Tuple<?, ?>) obj);

			return tuple.getKey().equals(this.key);
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}

		public T getKey() {
			return key;
		}

		public S getValue() {
			return value;
		}

	}

	/**
	 * A deque ordered from most to least recently written, holding at most maxSize entries; the
	 * oldest writes are dropped first.
	 */
	private static class SizeLimitedMap<T, S> {

		private static final int DEFAULT_MAXSIZE = 50;
		private final Deque<Tuple<T, S>> queue;
		private int maxSize = DEFAULT_MAXSIZE;

		public SizeLimitedMap() {
			queue = new ConcurrentLinkedDeque<Tuple<T, S>>();
		}

		public S getValueForKey(final T key) {
			S value = null;
			final Tuple<T, S> searchedTuple = new Tuple<T, S>(key);

			// A linear scan, so each lookup costs time in proportion to the number of stored keys.
			for (final Iterator<Tuple<T, S>> iterator = queue.iterator(); iterator.hasNext();) {
				final Tuple<T, S> next = iterator.next();

				if (next.equals(searchedTuple)) {
					value = next.getValue();
					break;
				}
			}

			return value;
		}

		public void putValueForKey(final T key, final S value) {

			// Existing entries for the key are removed first so each key appears once and moves to
			// the front.
			queue.removeAll(Collections.singleton(new Tuple<T, S>(key)));
			queue.addFirst(new Tuple<T, S>(key, value));

			// Lowering maxSize takes effect only on the next put, and a maxSize of zero or less
			// empties the map on every put.
			while (queue.size() > maxSize) {
				queue.removeLast();
			}
		}

		public void setMaxSize(final int maxSize) {
			this.maxSize = maxSize;
		}

	}
}
