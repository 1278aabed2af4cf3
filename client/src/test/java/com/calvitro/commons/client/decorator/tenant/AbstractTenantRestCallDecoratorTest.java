/*
 * Unit tests for the tenant decorator's header rule, using an anonymous subclass whose current
 * tenant is always "test" and a Mockito mock of RestCallBuilder.
 */
package com.calvitro.commons.client.decorator.tenant;

import com.calvitro.commons.client.RestCallBuilder;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Tests for {@link AbstractTenantRestCallDecorator}
 */
public class AbstractTenantRestCallDecoratorTest {
    private AbstractTenantRestCallDecorator decorator;

    @Before
    public void setUp() {
        decorator = new AbstractTenantRestCallDecorator() {

            @Override
            public String getCurrentTenant() {
                return "test";
            }
        };
    }

    /**
     * Test X-tenant header added when not set.
     */
    @Test
    public void testDecorateNoHeaderSet() {
        // An unstubbed mock answers false to hasHeader, so the decorator must add X-tenantId with
        // the current tenant exactly once.
        RestCallBuilder call = Mockito.mock(RestCallBuilder.class);
        decorator.decorate(call);
        Mockito.verify(call, Mockito.times(1)).header("X-tenantId", "test");
    }

    /**
     * Test X-tenant header untouched when already set.
     */
    @Test
    public void testDecorateHeaderSet() {
        RestCallBuilder call = Mockito.mock(RestCallBuilder.class);
        // With the header reported present, the decorator must leave it alone, so header is never
        // called with the tenant.
        Mockito.when(call.hasHeader("X-tenantId")).thenReturn(Boolean.TRUE);
        decorator.decorate(call);
        Mockito.verify(call, Mockito.times(0)).header("X-tenantId", "test");
    }
}
