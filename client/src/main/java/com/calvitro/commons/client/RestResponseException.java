/*
 * Checked wrapper for any failure while handling a response; it always has a cause and may carry
 * the response. Callers recover the cause through unwrap by listing up to four exception types to
 * let through unchanged. rethrow matches those types, throwException performs the typed throw, and
 * unused slots are filled with the private Unthrowable, which matching skips. When nothing
 * matches, the failure becomes an unchecked RestCallException, or a RestServerException for status
 * 500 and above.
 */
package com.calvitro.commons.client;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.Response;

public class RestResponseException extends Exception {

    private static final long serialVersionUID = 7333185011743672502L;

    private final RestResponse< ? > response;

    public RestResponseException(final RestResponse< ? > response, final Exception wrapped) {
        super(wrapped);
        this.response = response;
        // A null wrapped exception leaves no cause, and construction is then refused with
        // IllegalArgumentException.
        if (getCause() == null) {
            throw new IllegalArgumentException("Exception to wrap must not be null.");
        }
    }

    @SuppressWarnings("unchecked")
    private <X, E extends Exception, F extends Exception, G extends Exception, H extends Exception> void rethrow(final Class<E> exception1,
            final Class<F> exception2, final Class<G> exception3, final Class<H> exception4) throws E, F, G, H {
        // Matching runs in two passes, exact class first and then subclasses, so an exact match
        // beats a broader type listed earlier. With a FileNotFoundException cause,
        // unwrap(IOException.class, FileNotFoundException.class) throws it via the second slot.
        final List<Class< ? extends Exception>> exceptions = Arrays.<Class< ? extends Exception>> asList(exception1, exception2, exception3, exception4);
        for (final Class< ? extends Exception> e : exceptions) {
            if (e != null && e != Unthrowable.class && e.equals(getCause().getClass())) {
                throwException(e, getCause(), exception1, exception2, exception3, exception4);
            }
        }
        for (final Class< ? extends Exception> e : exceptions) {
            if (e != null && e != Unthrowable.class && e.isAssignableFrom(getCause().getClass())) {
                throwException(e, getCause(), exception1, exception2, exception3, exception4);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <X, E extends Exception, F extends Exception, G extends Exception, H extends Exception> void throwException(final Class< ? extends Exception> classToThrow,
            final Throwable exception, final Class<E> exception1, final Class<F> exception2, final Class<G> exception3, final Class<H> exception4) throws E, F, G, H {
        // classToThrow always comes from the four arguments, so one branch matches. The cast is
        // unchecked and erased, so the cause object itself is thrown.
        if (classToThrow.equals(exception1)) {
            throw (E) exception;
        }
        if (classToThrow.equals(exception2)) {
            throw (E) exception;
        }
        if (classToThrow.equals(exception3)) {
            throw (E) exception;
        }
        if (classToThrow.equals(exception4)) {
            throw (E) exception;
        }
    }

    public <X> X unwrap() {
        return this.<X, Unthrowable, Unthrowable, Unthrowable> unwrap(Unthrowable.class, Unthrowable.class, Unthrowable.class);
    }

    public <X, E extends Exception> X unwrap(final Class<E> exceptionClass) throws E {
        return this.<X, E, Unthrowable, Unthrowable> unwrap(exceptionClass, Unthrowable.class, Unthrowable.class);
    }

    public <X, E extends Exception, F extends Exception> X unwrap(final Class<E> exception1, final Class<F> exception2) throws E, F {
        return this.<X, E, F, Unthrowable> unwrap(exception1, exception2, Unthrowable.class);
    }

    public <X, E extends Exception, F extends Exception, G extends Exception> X unwrap(final Class<E> exception1, final Class<F> exception2,
            final Class<G> exception3) throws E, F, G {
        return this.<X, E, F, G, Unthrowable> unwrap(exception1, exception2, exception3, Unthrowable.class);
    }

    public <X, E extends Exception, F extends Exception, G extends Exception, H extends Exception> X unwrap(final Class<E> exception1, final Class<F> exception2,
            final Class<G> exception3, final Class<H> exception4) throws E, F, G, H {
        // Never returns normally, because every path throws; X only lets callers write return
        // e.unwrap(...). With no type matched, a 503 becomes RestServerException, a 404 becomes
        // RestCallException, and a cause that is already a RestCallException is rethrown as it is.
        rethrow(exception1, exception2, exception3, exception4);
        if (getCause() instanceof RestCallException) {
            throw (RestCallException) getCause();
        }
        if (getResponse() != null && getResponse().getStatusCode() >= Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
            throw new RestServerException(getResponse(), getCause());
        }
        throw new RestCallException(getResponse(), getCause());
    }

    public RestResponse< ? > getResponse() {
        return response;
    }

    private static final class Unthrowable extends RuntimeException {

        private static final long serialVersionUID = -3416148484305660697L;

    }

}
