/*
 * Checks that per-call changes made through GenericRestClient do not leak into the registries the
 * client was given. Each test registers one handler or decorator, makes a call with extra per-call
 * settings, and then expects the registry size to still be 1. The builder has a null argument
 * because no request is ever sent.
 */
package com.calvitro.commons.client;

import com.calvitro.commons.client.decorator.defaults.AcceptsDefaultRestCallDecorator;
import com.google.common.collect.Lists;

import org.junit.Assert;
import org.junit.Test;

public class GenericRestClientTest {
    @SuppressWarnings("boxing")
    @Test
    public void testHandlerRegistryIsolation() {
        final RestResponseHandlerRegistry registry = new RestResponseHandlerRegistry();
        registry.registerHandler(ExceptionRestResponseHandler.INSTANCE);

        final GenericRestClient client = new GenericRestClient();
        client.setRestCallDecoratorRegistry(new RestCallDecoratorRegistry());
        client.setRestResponseHandlerRegistry(registry);

        final RestCallBuilder builder = new RestCallBuilder(null);

        Assert.assertEquals(1, registry.getHandlers().size());
        // onStatus adds a mapping from status 200 to an exception for this call only; if it wrote
        // through to the shared registry, the size check below would see 2.
        client.call(builder).onStatus(200, new IllegalStateException());
        Assert.assertEquals(1, registry.getHandlers().size());
    }

    @SuppressWarnings("boxing")
    @Test
    public void testDecoratorRegistryIsolation() {
        final RestCallDecoratorRegistry registry = new RestCallDecoratorRegistry();
        registry.registerDecorator(new AcceptsDefaultRestCallDecorator());

        final GenericRestClient client = new GenericRestClient();
        client.setRestCallDecoratorRegistry(registry);
        client.setRestResponseHandlerRegistry(new RestResponseHandlerRegistry());

        final RestCallBuilder builder = new RestCallBuilder(null);

        Assert.assertEquals(1, registry.getDecorators().size());
        client.call(builder).onStatus(200, new IllegalStateException());
        // A decorator is also added directly on the builder after the call, and the client's
        // registry must still hold only its original one.
        builder.registerRestCallDecorators(Lists.<RestCallDecorator> newArrayList(new AcceptsDefaultRestCallDecorator()));
        Assert.assertEquals(1, registry.getDecorators().size());
    }
}
