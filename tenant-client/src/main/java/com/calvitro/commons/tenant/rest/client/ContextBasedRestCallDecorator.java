/*
 * Adds one header to an outgoing REST call, taking its value from a named context parameter. Both
 * setters must run before decorate, which reads the injected Context again on each call.
 */
package com.calvitro.commons.tenant.rest.client;

import com.calvitro.commons.client.RestCallBuilder;
import com.calvitro.commons.client.RestCallDecorator;
import com.calvitro.commons.context.Context;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Decorates a request with header based on the context.
 */
public class ContextBasedRestCallDecorator implements RestCallDecorator {

    private String contextAttribute;
    private String headerName;

    @Autowired
    private Context context;

    @Override
    public final RestCallBuilder decorate(final RestCallBuilder builder) {
        final Object value = context.getParam(contextAttribute);
        // Returns the builder unchanged when the parameter is null, is an empty string, or when
        // that header is already set, so an explicit header is never overridden.
        if (value == null || (value instanceof String && ((String)value).isEmpty()) || builder.hasHeader(headerName)) {
            return builder;
        }

        return builder.header(headerName, value.toString());
    }

    @Required
    public void setContextAttribute(String name) {
        contextAttribute = name;
    }

    @Required
    public void setHeaderName(String name) {
        headerName = name;
    }

}
