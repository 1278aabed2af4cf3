package com.calvitro.commons.client.decorator.defaults;

import com.calvitro.commons.client.RestCallBuilder;
import com.calvitro.commons.client.RestCallDecorator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sets the Accept value to the {@link RestCallBuilder} if none was set before, default is xml and json in this order.
 *
 */
public class AcceptsDefaultRestCallDecorator implements RestCallDecorator {

    private static final List<String> DEFAULT_MEDIA_TYPE = Collections.unmodifiableList(Arrays.asList("application/xml", "application/json"));

    /**
     * Defaults to xml then json; the order is the order the accept types are sent in.
     */
    private String[] mediaTypes = DEFAULT_MEDIA_TYPE.toArray(new String[DEFAULT_MEDIA_TYPE.size()]);

    @Override
    public RestCallBuilder decorate(final RestCallBuilder builder) {
        if (builder.getAcceptTypes() == null) {
            builder.accept(mediaTypes);
        }
        return builder;

    }

    /**
     * Copies the array so later changes to the caller's array do not alter the types sent.
     */
    public void setMediaType(final String[] mediaType) {
        this.mediaTypes = Arrays.copyOf(mediaType, mediaType.length);
    }

}
