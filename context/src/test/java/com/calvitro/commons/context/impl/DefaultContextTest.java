/*
 * Tests DefaultContext, which binds named parameters for the length of a ContextTemplate run,
 * mirrors them into the SLF4J MDC and restores the previous bindings afterwards. The tests cover
 * the refusal of a conflicting redeclaration, a nested run with an equal value, and exceptions
 * that are either tunnelled or wrapped. The last test reads the locale and time zone services from
 * context parameters with their defaults. It also captures the single log line of the REST
 * profiling filter.
 */
package com.calvitro.commons.context.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvitro.commons.context.ContextParamRedeclaredException;
import com.calvitro.commons.context.ContextTemplate;
import com.calvitro.commons.context.ContextTemplateExecutionException;
import com.calvitro.commons.context.web.RestResourceProfilingFilter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DefaultContextTest {

    /**
     * JUnit makes a new instance per test method, so every test starts with an empty context.
     */
    private final DefaultContext context = new DefaultContext();

    /**
     * Both keys go into one map so a single run binds tenant and user together.
     */
    private static Map<String, Object> params(final Object tenant, final Object user) {
        final Map<String, Object> params = new HashMap<>();
        params.put("tenant", tenant);
        params.put("user", user);
        return params;
    }

    @Test
    public void parametersAreBoundForTheRunAndRestoredAfter() throws Exception {
        // Bound outside any run, so this value outlives the runs below; redeclaring it with the
        // same value "alice" is accepted.
        context.setParam("user", "alice");
        final String seen = context.execute(new ContextTemplate<String>(params("t1", "alice")) {
            @Override
            public String execute() {
                // Inside the run the tenant is readable both from the context and from the MDC.
                return context.getParam("tenant") + "/" + context.getParam("user") + "/" + MDC.get("tenant");
            }
        });
        assertEquals("t1/alice/t1", seen);
        // After the run the tenant binding and its MDC entry are gone, while "user" falls back to
        // the value set before the run.
        assertNull(context.getParam("tenant"));
        assertEquals("alice", context.getParam("user"));
        assertNull(MDC.get("tenant"));

        // a different value for a bound parameter is refused, and the earlier binding stays
        try {
            // "bob" conflicts with the bound "alice", so the run is refused before its body
            // executes and the exception carries the earlier value.
            context.execute(new ContextTemplate<Void>(params("t1", "bob")) {
                @Override
                public Void execute() {
                    fail("must not run");
                    return null;
                }
            });
            fail("redeclaration must be refused");
        } catch (final ContextParamRedeclaredException expected) {
            assertEquals("alice", expected.getPreviousValue());
        }
        assertEquals("alice", context.getParam("user"));
        // The refused run leaves no trace: "t1" from its own map was not left bound.
        assertNull(context.getParam("tenant"));
    }

    @Test
    public void nestedRunWithTheSameValueKeepsTheOuterMdcValue() {
        // This constructor binds a single key and value.
        final String seen = context.execute(new ContextTemplate<String>("tenant", "acme") {
            @Override
            public String execute() {
                // The inner run rebinds the same value; the assertions expect the outer binding
                // and its MDC entry to survive the inner run's restore.
                context.execute(new ContextTemplate<Void>("tenant", "acme") {
                    @Override
                    public Void execute() {
                        return null;
                    }
                });
                return context.getParam("tenant") + "/" + MDC.get("tenant");
            }
        });
        assertEquals("acme/acme", seen);
        assertNull(MDC.get("tenant"));
    }

    @Test
    public void tunnelledExceptionsPassAndOthersAreWrapped() {
        final IOException io = new IOException("io");
        // execute declares IOException, so the checked exception can leave the template.
        final ContextTemplate<Void> failing = new ContextTemplate<Void>("key", "value") {
            @Override
            public Void execute() throws IOException {
                throw io;
            }
        };
        try {
            // Naming IOException as a tunnelled type lets the very same instance reach the caller
            // unwrapped.
            context.execute(failing, IOException.class);
            fail("must throw");
        } catch (final IOException expected) {
            assertSame(io, expected);
        }
        try {
            // Without a tunnelled type the failure arrives wrapped in
            // ContextTemplateExecutionException, with the original as cause.
            context.execute(failing);
            fail("must throw");
        } catch (final ContextTemplateExecutionException expected) {
            assertSame(io, expected.getCause());
        }
        // The binding of "key" is undone even though both runs failed.
        assertNull(context.getParam("key"));
    }

    @Test
    public void localeTimeAndProfilingServices() throws Exception {
        final DefaultLocaleService locales = new DefaultLocaleService();
        locales.setContext(context);
        // With no "locale" parameter bound, the service reports Locale.ENGLISH.
        assertEquals(Locale.ENGLISH, locales.getCurrentLocale());
        context.setParam("locale", Locale.GERMANY);
        assertEquals(Locale.GERMANY, locales.getCurrentLocale());

        final DefaultTimeService times = new DefaultTimeService();
        times.setContext(context);
        final TimeZone jvmZone = TimeZone.getDefault();
        // Moving the JVM default to New York shows that the service does not fall back on it; the
        // finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("UTC", times.getCurrentTimeZone().getID());
            // Epoch 0 is midnight UTC, so the UTC calendar shows hour 0, and Tokyo at UTC+9 shows
            // hour 9 while the instant in milliseconds stays 0.
            final Date date = new Date(0);
            final Calendar utc = times.convertToUTC(date);
            assertEquals("UTC", utc.getTimeZone().getID());
            assertEquals(0, utc.get(Calendar.HOUR_OF_DAY));
            context.setParam("timeZone", TimeZone.getTimeZone("Asia/Tokyo"));
            final Calendar local = times.convertToCurrentTimeZone(date);
            assertEquals("Asia/Tokyo", local.getTimeZone().getID());
            assertEquals(9, local.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, local.getTimeInMillis());
        } finally {
            TimeZone.setDefault(jvmZone);
        }

        // The logger is looked up by this name and given an in-memory ListAppender; level DEBUG
        // lets debug and higher events reach it.
        final Logger logger = (Logger) LoggerFactory.getLogger("RestResourceProfilingFilter");
        final ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        logger.setLevel(Level.DEBUG);
        final MockHttpServletResponse response = new MockHttpServletResponse();
        response.setStatus(201);
        final MockFilterChain chain = new MockFilterChain();
        try {
            // The mock chain records what the filter passes on, which the assertSame below checks.
            new RestResourceProfilingFilter().doFilter(new MockHttpServletRequest("GET", "/orders"), response, chain);
        } finally {
            // Detached in finally so the appender does not linger on the shared logger.
            logger.detachAppender(appender);
        }
        assertSame(response, chain.getResponse());
        assertEquals(1, appender.list.size());
        final String line = appender.list.get(0).getFormattedMessage();
        // The expected line carries the path, elapsed milliseconds, whole seconds, two spaces, and
        // the response status 201.
        assertTrue(line, line.matches("Execution Time of request: /orders --> \\d+ ms - In Seconds: \\d+ sec  Response Code: 201"));
    }
}
