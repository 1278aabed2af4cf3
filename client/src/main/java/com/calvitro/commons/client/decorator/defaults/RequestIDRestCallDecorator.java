package com.calvitro.commons.client.decorator.defaults;

import com.calvitro.commons.client.RestCallBuilder;
import com.calvitro.commons.client.RestCallDecorator;
import com.calvitro.commons.context.Context;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * The X-requestID header contains a unique ID which is constant for a chain of REST API calls
 */
public class RequestIDRestCallDecorator implements RestCallDecorator {

    private static final String REQUEST_ID_HEADER = "X-requestID";
    private static final String REQUEST_ID_PARAM = "requestId";

    @Autowired
    private Context context;


    @Override
    public RestCallBuilder decorate(final RestCallBuilder builder) {
        final String requestID = getRequestIDFromContext();
        if (!StringUtils.isBlank(requestID)) {
            return builder.header(REQUEST_ID_HEADER, requestID);
        } else {
            return builder;
        }
    }

    /**
     * Throws ClassCastException if the context holds a non-String under "requestId".
     */
    private String getRequestIDFromContext() {
        return context.getParam(REQUEST_ID_PARAM);
    }

    /**
     * Reset the context.
     * @param context alternative {@link Context} instance
     */
    public void setContext(final Context context) {
        this.context = context;
    }

}
