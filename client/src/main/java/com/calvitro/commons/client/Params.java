/*
 * Deprecated decorator that holds HTTP headers plus optional content and accept media types, and
 * copies them onto each RestCallBuilder passed to decorate. Constructors taking a tenant code add
 * an X-tenantId header, and those with a password also add a Basic Authorization header.
 */
package com.calvitro.commons.client;

import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

@Deprecated
public class Params implements RestCallDecorator {

    /**
     * getHeaderParams hands out this live map, so entries callers add to it change what later
     * decorate calls send.
     */
    private Map<String, String> headerParams = new HashMap<String, String>();
    private MediaType mediaTypeAccept;
    private MediaType mediaType;

    /**
     * Starts with no headers, so only the media types set later decorate a call.
     */
    public Params() {
        super();
        mediaType = null;
    }

    public Params(final String tenantCode) {
        headerParams.put("X-tenantId", tenantCode);
        mediaType = null;
        mediaTypeAccept = null;
    }

    public Params(final String tenantCode, final String password) {
        this(tenantCode);
        addBasicAuthHeader(tenantCode, password);
    }

    public Params(final Params params, final String tenantCode, final String password) {
        this(tenantCode);
        // Copies the given instance's other headers, keeping this tenant id; the given Params stays
        // unchanged.
        params.headerParams.forEach(headerParams::putIfAbsent);
        // Runs after the copy, so this tenant's credentials overwrite any Authorization header
        // taken from params.
        addBasicAuthHeader(tenantCode, password);
    }

    @Override
    public RestCallBuilder decorate(final RestCallBuilder builder) {
        RestCallBuilder ret = builder;
        // Headers are applied in HashMap order, which is unspecified; the two media types are set
        // only when non-null.
        for (final Map.Entry<String, String> entry : getHeaderParams().entrySet()) {
            ret = ret.header(entry.getKey(), entry.getValue());
        }

        if (getMediaType() != null) {
            ret = ret.type(getMediaType());
        }

        if (getMediaTypeAccept() != null) {
            ret = ret.accept(getMediaTypeAccept());
        }

        return ret;
    }

    private void addBasicAuthHeader(final String user, final String password) {
        try {
            // Encodes "user:password" as UTF-8 bytes, then Base64; for user "a" and password "b"
            // the header value is "Basic YTpi".
            headerParams.put("Authorization",
                    "Basic " + new String(Base64.getEncoder().encode((user + ":" + password).getBytes("UTF-8")), "ASCII"));
        } catch (final UnsupportedEncodingException e) {
            // UTF-8 and ASCII are charsets every JVM must support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public void setHeaderParams(final Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    /**
     * Reads the tenant header, so it is null for an instance built with the no-argument
     * constructor unless that header was added later.
     */
    public String getUsername() {
        return getHeaderParams().get("X-tenantId");
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(final MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaTypeAccept() {
        return mediaTypeAccept;
    }

    public void setMediaTypeAccept(final MediaType mediaTypeAccept) {
        this.mediaTypeAccept = mediaTypeAccept;
    }

}
