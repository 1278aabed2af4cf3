package com.calvitro.commons.client.processor.sample;

import com.calvitro.commons.exporter.annotations.ServiceInterface;

/**
 * A remote service interface, found by package scan on the client side.
 */
@ServiceInterface
public interface GreetingService {

    String greet(String name);
}
