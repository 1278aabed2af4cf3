/*
 * The first test runs a ContextInitFilter fed by header, session, locale and tenant providers. It
 * checks that their values are visible in the context while the chain runs and are gone once the
 * filter returns. It also checks that a bare request is stopped with 412 without running the
 * chain. The second test covers MultiTenantContextService: with no fixed tenant, a tenant exists
 * only inside executeWithTenant; with a fixed tenant, that tenant always holds and a different one
 * is refused.
 */
package com.calvitro.commons.tenant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.ContextParamRedeclaredException;
import com.calvitro.commons.context.impl.DefaultContext;
import com.calvitro.commons.context.web.ContextInitFilter;
import com.calvitro.commons.context.web.HeaderBasedContextParamProvider;
import com.calvitro.commons.context.web.LocaleContextParamProvider;
import com.calvitro.commons.context.web.SessionBasedContextParamProvider;
import com.calvitro.commons.tenant.web.TenantContextParamProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TenantContextTest {

    @Test
    public void contextInitFilterBindsRequestValuesForTheRestOfTheChain() throws Exception {
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext()) {
            // DefaultContext is the only Context bean, so getBean(Context.class) below returns the
            // instance the providers and the filter were given.
            spring.registerBean(DefaultContext.class);
            // Maps the X-requestID header to the requestId param.
            spring.registerBean(HeaderBasedContextParamProvider.class, bd -> bd.getPropertyValues()
                    .add("headerName", "X-requestID").add("contextAttribute", "requestId"));
            // Maps the session attribute userName to the user param.
            spring.registerBean(SessionBasedContextParamProvider.class, bd -> bd.getPropertyValues()
                    .add("sessionAttribute", "userName").add("contextAttribute", "user"));
            spring.registerBean(LocaleContextParamProvider.class);
            spring.registerBean(TenantContextParamProvider.class);
            spring.registerBean(ContextInitFilter.class);
            spring.refresh();
            final Context context = spring.getBean(Context.class);
            final ContextInitFilter filter = spring.getBean(ContextInitFilter.class);

            final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/orders");
            request.addHeader("X-requestID", "r1");
            // The second value is expected to be joined to the first with a comma, giving "r1,r2".
            request.addHeader("X-requestID", "r2");
            // The "de-DE" tag is expected to be parsed to Locale.GERMANY.
            request.addHeader("X-Locale", "de-DE");
            request.addHeader("X-tenantId", "tenant1");
            request.getSession().setAttribute("userName", "alice");
            final List<Object> seen = new ArrayList<>();
            // Reads the params inside the chain, because that is the only time they are bound.
            filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> {
                seen.add(context.getParam("requestId"));
                seen.add(context.getParam("user"));
                seen.add(context.getParam("locale"));
                seen.add(context.getParam("tenant"));
            });
            assertEquals(java.util.Arrays.asList("r1,r2", "alice", Locale.GERMANY, "tenant1"), seen);
            // After the filter returns, the tenant param is expected to be unbound again.
            assertEquals(null, context.getParam("tenant"));

            final MockHttpServletResponse noTenant = new MockHttpServletResponse();
            // This request carries no headers and no session, so the filter is expected to stop it
            // with 412 before the chain runs.
            filter.doFilter(new MockHttpServletRequest("GET", "/orders"), noTenant, (req, res) -> fail("must not run"));
            assertEquals(412, noTenant.getStatus());
        }
    }

    @Test
    public void multiAndSingleTenantModes() {
        final DefaultContext context = new DefaultContext();
        // Built with a context but no tenant, so no tenant is set until one is bound.
        final MultiTenantContextService multi = new MultiTenantContextService(context);
        assertFalse(multi.isCurrentTenantSet());
        try {
            // Asking for the tenant when none is set throws NoCurrentTenantException instead of
            // returning null.
            multi.getCurrentTenant();
            fail("no tenant yet");
        } catch (final NoCurrentTenantException expected) {
            // expected
        }
        // The tenant t1 is bound only while execute runs, and execute's result is returned.
        assertEquals("t1", multi.executeWithTenant(new TenantContextTemplate<String>("t1") {
            @Override
            public String execute() {
                return multi.getCurrentTenant();
            }
        }));
        // Confirms that the binding was removed when execute finished.
        assertFalse(multi.isCurrentTenantSet());

        // A fixed tenant "only" makes this service report a tenant from the start.
        final MultiTenantContextService single = new MultiTenantContextService(new DefaultContext(), "only");
        assertTrue(single.isCurrentTenantSet());
        // Per the assertion below, setting another tenant has no effect in this mode.
        single.setCurrentTenant("ignored");
        assertEquals("only", single.getCurrentTenant());
        try {
            // Asking to run as a different tenant is expected to throw
            // ContextParamRedeclaredException before execute is called.
            single.executeWithTenant(new TenantContextTemplate<Void>("other") {
                @Override
                public Void execute() {
                    fail("must not run");
                    return null;
                }
            });
            fail("another tenant must be refused in single tenant mode");
        } catch (final ContextParamRedeclaredException expected) {
            // expected
        }
    }
}
