package com.calvitro.commons.context;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for gathering parameters for {@link Context}.
 */
public interface ContextParamProvider {

    /**
     * Obtains context parameters from http request.
     * 
     * @param request
     *            Actual http request from which the parameters should be
     *            obtained
     * @return Map of context parameters
     * @throws MissingContextParamException
     *             if parameter is missing
     */
    Map<String, ? extends Object> getContextParams(HttpServletRequest request)
            throws MissingContextParamException;
}
