/*
 * Wraps one JAX-RS Response and copies its status code and Location at construction, so both stay
 * readable after RestCallBuilder closes it. A private ResultHandle, chosen by the constructor
 * used, decides how extractResult reads the entity: by Class, by GenericType, or not at all, which
 * leaves the result null. The extracted value is cached in a mutable field, which is why instances
 * are marked not thread-safe.
 */
package com.calvitro.commons.client;

import java.net.URI;

import javax.annotation.concurrent.NotThreadSafe;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

@NotThreadSafe
public class RestResponse<T> {

    private final ResultHandle<T> resultHandle;

    private final int statusCode;

    private final URI responseLocation;

    private final transient Response response;

    private T expectedResult;

    RestResponse(final Response response) {
        this(response, new NullResponseHandle<T>());
    }

    RestResponse(final Response response, final GenericType<T> result) {
        this(response, new GenericTypeResultHandle<T>(result));
    }

    RestResponse(final Response response, final Class<T> result) {
        this(response, new ClassResultHandle<T>(result));
    }

    private RestResponse(final Response response, final ResultHandle<T> result) {
        this.response = response;
        statusCode = response.getStatus();
        responseLocation = response.getLocation();
        resultHandle = result;
    }

    @SuppressWarnings({"PMD.AvoidCatchingGenericException", "PMD.AvoidThrowingRawExceptionTypes"})
    RestResponse<T> extractResult() throws RestResponseException {
        try {
            if(getResponse().hasEntity()){
                getResponse().bufferEntity();
            }
        	
            expectedResult = resultHandle.extract(getResponse());
            return this;
        } catch (final Exception e) {
            throw new RestResponseException(this, e);
        }
    }

    public T getResult() {
        return expectedResult;
    }

    /**
     * Final shorthand that still goes through the overridable getResult.
     */
    public final T result() {
        return getResult();
    }

    /**
     * Codes with no Response.Status constant give null, so callers must check for it, as
     * RestCallException.buildMessage does.
     */
    public Response.Status getStatus() {
        return Response.Status.fromStatusCode(statusCode);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Response getResponse() {
        return response;
    }

    public URI getLocation() {
        return responseLocation;
    }

    public final URI location() {
        return getLocation();
    }

    private static final class ClassResultHandle<T> implements ResultHandle<T> {

        private final Class<T> type;

        private ClassResultHandle(final Class<T> type) {
            this.type = type;
        }

        @Override
        public T extract(final Response response) {
            return response.readEntity(type);
        }

    }

    private static final class GenericTypeResultHandle<T> implements ResultHandle<T> {

        private final GenericType<T> genericType;

        private GenericTypeResultHandle(final GenericType<T> genericType) {
            this.genericType = genericType;
        }

        @Override
        public T extract(final Response response) {
            return response.readEntity(genericType);
        }

    }

    private static final class NullResponseHandle<T> implements ResultHandle<T> {

        @Override
        public T extract(final Response response) {
            return null;
        }

    }

    private static interface ResultHandle<T> {

        T extract(Response response);

    }

}
