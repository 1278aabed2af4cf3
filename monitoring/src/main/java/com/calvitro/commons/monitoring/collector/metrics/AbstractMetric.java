/*
 * Keeps the identifier fixed at construction and a description set afterwards; these are the two
 * values each subclass reports through Metric.
 */
package com.calvitro.commons.monitoring.collector.metrics;

import com.calvitro.commons.monitoring.collector.Metric;

/**
 * Base of the metrics: an identifier and a description.
 */
public abstract class AbstractMetric implements Metric {

	private final String id;
	/**
	 * Stays null until setDescription is called.
	 */
	private String description;

	protected AbstractMetric(final String identifier) {
		this.id = identifier;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}
}
