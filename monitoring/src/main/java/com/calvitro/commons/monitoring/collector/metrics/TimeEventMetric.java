/*
 * Counts events within a sliding window of period milliseconds. Each increment queues its
 * timestamp, removeOldEvents drops entries older than now minus period from the head, and count
 * tracks the queue size so getValue need not walk the queue.
 */
package com.calvitro.commons.monitoring.collector.metrics;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class TimeEventMetric extends AbstractMetric {

	private final long period;
	private final ConcurrentLinkedQueue<Long> eventList = new ConcurrentLinkedQueue<>();
	private final AtomicLong count = new AtomicLong();

	public TimeEventMetric(final String identifier, final long period) {
		super(identifier);
		if (period <= 0) {
			throw new IllegalArgumentException("period needs to be greater than 0");
		}
		this.period = period;
	}

	@Override
	public void increment(final String... args) {
		final Long now = new Date().getTime();
		eventList.add(now);
		count.incrementAndGet();
		removeOldEvents(now);
	}

	@Override
	public long getValue(final String... args) {
		removeOldEvents(new Date().getTime());
		return count.get();
	}

	private void removeOldEvents(final long now) {
		// Example: with period 1000 and now 5000, events stamped before 4000 are dropped, while
		// one at exactly 4000 stays.
		final long periodBeginning = now - period;
		synchronized (this) {
			Long time = eventList.peek();
			while (time != null && time < periodBeginning) {
				eventList.poll();
				count.decrementAndGet();
				time = eventList.peek();
			}
		}
	}

}
