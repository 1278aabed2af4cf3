/*
 * Builds a new exception by reflection each time a response with the configured status arrives,
 * and fails the call with it. Responses with any other status are returned unchanged.
 */
package com.calvitro.commons.client;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.reflect.ConstructorUtils;

/**
 * On its status, builds an exception of the given type from the given constructor arguments and
 * fails the call with it.
 */
class InitExceptionRestResponseHandler implements RestResponseHandler {

    private final int status;
    private final Class<? extends Exception> exception;
    private final Object[] constructorParameters;

    InitExceptionRestResponseHandler(final int status, final Class<? extends Exception> exception, final Object... constructorParameters) {
        this.status = status;
        this.exception = exception;
        this.constructorParameters = constructorParameters;
    }

    @Override
    public <T> RestResponse<T> handle(final RestResponse<T> response) throws RestResponseException {
        if (response.getStatusCode() != status) {
            return response;
        }
        try {
            // ConstructorUtils picks the constructor that matches the argument types. For example,
            // status 404 with IllegalStateException and "gone" runs new
            // IllegalStateException("gone"). The RestResponseException is not among the caught
            // types, so it leaves the method as thrown.
            throw new RestResponseException(response, (Exception) ConstructorUtils.invokeConstructor(exception, constructorParameters));
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            // A missing or inaccessible constructor, or one that throws, ends the call with an
            // IllegalArgumentException naming the type and status instead of a
            // RestResponseException.
            throw new IllegalArgumentException("Cannot build " + exception.getName() + " for status " + status + '.', e);
        }
    }
}
