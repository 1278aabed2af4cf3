/*
 * Counts increments in an AtomicLong so concurrent calls are not lost; increment and getValue both
 * ignore their arguments.
 */
package com.calvitro.commons.monitoring.collector.metrics;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleMetric extends AbstractMetric {

	private final AtomicLong value = new AtomicLong();

	public SimpleMetric(final String identifier) {
		super(identifier);
	}

	@Override
	public void increment(final String... args) {
		value.getAndIncrement();
	}

	@Override
	public long getValue(final String... args) {
		return value.get();
	}

	@Override
	public String toString() {
		// The value is read once for the text and may already lag a concurrent increment.
		return new StringBuilder().append(getClass().getSimpleName()).append("[").append("id='").append(getId())
				.append("' description='").append(getDescription()).append("', value='").append(value.get())
				.append("']").toString();
	}
}
