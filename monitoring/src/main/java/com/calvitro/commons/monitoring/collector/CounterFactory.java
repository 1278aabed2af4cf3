package com.calvitro.commons.monitoring.collector;

/**
 * Counter factory class to create new counter instances.
 */
public class CounterFactory {
    /**
     * Create new counter after calling an internal factory method.
     *
     * @return new counter instance
     */
    public Counter create() {
        return createCounter();
    }

    /**
     * Factory method for counter.
     *
     * @return new counter instance
     */
    protected Counter createCounter() {
        // Only a subclass or container-provided override can produce a Counter; calling create on
        // a plain instance always throws.
        throw new UnsupportedOperationException("This method should be call method look-up injection");
    }
}
