/*
 * Hook run on each response before its result is extracted; throwing RestResponseException stops
 * the call.
 */
package com.calvitro.commons.client;

public interface RestResponseHandler {

    <T> RestResponse<T> handle(RestResponse<T> response) throws RestResponseException;

}
