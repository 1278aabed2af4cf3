/*
 * Builds and runs one JAX-RS request against a WebTarget through fluent setters that each return
 * the builder. Each verb method wraps its call in a RequestTemplate lambda. executeRequest first
 * runs every decorator on this builder, then the lambda, whose builder() turns the collected
 * accept types, locales, cookies and headers into an Invocation.Builder. The raw Response is
 * wrapped in a RestResponse and passed through the registered response handlers. Its result is
 * then read by class, by generic type, or not at all for Void, and the Response is closed whatever
 * the outcome.
 */
package com.calvitro.commons.client;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestCallBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(RestCallBuilder.class);

    /**
     * Not final because queryParam replaces it: JAX-RS WebTarget.queryParam returns a new target
     * rather than changing this one, so the result must be kept.
     */
    private WebTarget resource;

    /**
     * Each builder gets its own registries. registerRestResponseHandlers and
     * registerRestCallDecorators seed them, and the fluent methods add to them.
     */
    private final RestResponseHandlerRegistry responseHandlerRegistry = new RestResponseHandlerRegistry();
    private final RestCallDecoratorRegistry restCallDecoratorRegistry = new RestCallDecoratorRegistry();
    private MediaType[] acceptTypes;
    private MediaType entityType;
    private Locale[] acceptedLocales;
    private List<Cookie> cookies;
    private List<HttpHeader> headers;

    /**
     * Package-private, so only code in this package creates builders; that code can then seed the
     * handler and decorator lists.
     */
    RestCallBuilder(final WebTarget resource) {
        this.resource = resource;
    }

    public RestCallBuilder queryParam(final String key, final String value) {
        resource = resource.queryParam(key, value);
        return this;
    }
    /**
     * Called inside the request lambda, after decorate(), so it sees any fields that decorators
     * changed. Settings still null are simply not applied, and cookies and headers are added in
     * the order they were recorded.
     */
    private Invocation.Builder builder() {
        Invocation.Builder ret = resource.request();
        if (acceptTypes != null) {
            ret = ret.accept(acceptTypes);
        }

        if (entityType != null) {
        	ret = ret.accept(entityType);
        }

        if (acceptedLocales != null) {
            ret = ret.acceptLanguage(acceptedLocales);
        }
        if (cookies != null) {
            for (final Cookie cook : cookies) {
                ret = ret.cookie(cook);
            }
        }
        if (headers != null) {
            for (final HttpHeader head : headers) {
                ret = ret.header(head.getName(), head.getValue());
            }
        }
        return ret;
    }

    /**
     * Each registered handler is called in list order and receives what the previous one returned;
     * any of them may throw for the status it checks. Afterwards the typed result is read into the
     * response passed to this method.
     */
    private <T> RestResponse<T> handle(final RestResponse<T> response) throws RestResponseException {
        try {
            RestResponse<T> ret = response;
            if (responseHandlerRegistry != null) {
                for (final RestResponseHandler handler : responseHandlerRegistry.getHandlers()) {
                    ret = handler.handle(ret);
                }
            }
            return response.extractResult();
        } catch (final RestResponseException e) {
            throw e;
        } catch (final Exception e) {
            throw new RestResponseException(response, e);
        } finally {
            try {
                response.getResponse().close();
            } catch (final Exception e) {
                LOG.error("Failed to close client response.", e);
            }
        }
    }

    /**
     * Runs before every request, so a builder executed twice is decorated twice. Decorators must
     * change the builder they are given, because the value they return is not kept.
     */
    private RestCallBuilder decorate() {
        if (restCallDecoratorRegistry != null) {
            final List<RestCallDecorator> restCallDecorators = restCallDecoratorRegistry.getDecorators();
            for (final RestCallDecorator restCallDecorator : restCallDecorators) {
                restCallDecorator.decorate(this);
            }
        }
        return this;
    }

    /**
     * Handlers are inserted at the front, so the last one registered runs first. After
     * onStatus(404, a) and then onStatus(404, b), b's handler sees the 404 response before a's.
     */
    public RestCallBuilder restResponseHandler(final RestResponseHandler handler) {
        responseHandlerRegistry.registerHandler(handler);
        return this;
    }

    public RestCallBuilder restCallDecorator(final RestCallDecorator decorator) {
        restCallDecoratorRegistry.registerDecorator(decorator);
        return this;
    }

    /**
     * Seeded handlers are appended to the end. Any handler added through restResponseHandler,
     * whether before or after seeding, therefore runs ahead of them.
     */
    void registerRestResponseHandlers(final List<RestResponseHandler> handlers) {
        responseHandlerRegistry.setHandlers(handlers);
    }

    /**
     * Same ordering as for handlers: decorators added through restCallDecorator always run before
     * the seeded ones.
     */
    void registerRestCallDecorators(final List<RestCallDecorator> decorators) {
        restCallDecoratorRegistry.setDecorators(decorators);
    }

    /**
     * Delegates by numeric code, so StatusType values that are not constants of Response.Status
     * work too.
     */
    public RestCallBuilder onStatus(final Response.StatusType status, final Class<? extends Exception> exception, final Object... constructorParameters) {
        return onStatus(status.getStatusCode(), exception, constructorParameters);
    }

    public RestCallBuilder onStatus(final int status, final Class<? extends Exception> exception, final Object... constructorParameters) {
        return restResponseHandler(new InitExceptionRestResponseHandler(status, exception, constructorParameters));
    }

    public RestCallBuilder onStatus(final Response.Status status, final Exception exceptionToThrow) {
        return onStatus(status.getStatusCode(), exceptionToThrow);
    }

    /**
     * Registers a handler holding one prebuilt exception instance, unlike the class-based
     * overloads, which receive a class plus constructor arguments.
     */
    public RestCallBuilder onStatus(final int status, final Exception exceptionToThrow) {
        return restResponseHandler(new FixedExceptionRestResponseHandler(status, exceptionToThrow));
    }

    public RestCallBuilder type(final MediaType type) {
    	entityType = type;
        return this;
    }

    public MediaType getContentType() {
        return entityType;
    }

    /**
     * MediaType.valueOf parses strings such as "application/json". A malformed string throws
     * IllegalArgumentException here, before any request is made.
     */
    public RestCallBuilder type(final String type) {
        return type(MediaType.valueOf(type));
    }

    public RestCallBuilder accept(final MediaType... types) {
        acceptTypes = types;
        return this;
    }

    /**
     * Returns a copy, so callers such as decorators cannot alter the array the request will use;
     * returns null if accept was never called.
     */
    public MediaType[] getAcceptTypes() {
        return acceptTypes != null ? Arrays.copyOf(acceptTypes, acceptTypes.length) : null;
    }

    /**
     * Parses each string in order, so accept("application/json", "text/plain") sends both, in that
     * order. Like the MediaType overload, it replaces earlier accept types instead of adding to
     * them.
     */
    public RestCallBuilder accept(final String... types) {
        final MediaType[] mediaTypes = new MediaType[types.length];
        for (int i = 0; i < mediaTypes.length; i++) {
            mediaTypes[i] = MediaType.valueOf(types[i]);
        }
        return accept(mediaTypes);
    }

    public RestCallBuilder acceptLanguage(final Locale... locales) {
        acceptedLocales = locales;
        return this;
    }

    /**
     * Each string goes through the language-only Locale constructor, so "de" yields a locale whose
     * language is "de". The resulting array replaces any earlier locales.
     */
    public RestCallBuilder acceptLanguage(final String... locales) {
        final Locale[] locs = new Locale[locales.length];
        for (int i = 0; i < locs.length; i++) {
            locs[i] = new Locale(locales[i]);
        }
        acceptLanguage(locs);
        return this;
    }

    /**
     * Cookies accumulate in call order. The list is created lazily, and builder() skips it while
     * it is still null.
     */
    public RestCallBuilder cookie(final Cookie cookie) {
        if (cookies == null) {
            cookies = new LinkedList<>();
        }
        cookies.add(cookie);
        return this;
    }

    /**
     * Headers accumulate and are never replaced, so adding the same name twice keeps both entries;
     * check hasHeader first to avoid doubling one.
     */
    public RestCallBuilder header(final String name, final Object value) {
        if (headers == null) {
            headers = new LinkedList<>();
        }
        headers.add(new HttpHeader(name, value));
        return this;
    }

    /**
     * Matching is exact and case-sensitive via String.equals, so "Accept" and "accept" count as
     * different names.
     */
    public boolean hasHeader(final String name) {
        if (headers == null) {
            return false;
        }
        for (final HttpHeader header : headers) {
            if (header.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A body-less PUT or POST sends an empty entity, in entityType or, with none set, as plain text.
     */
    private Entity<String> emptyEntity() {
        return Entity.entity("", entityType != null ? entityType : MediaType.TEXT_PLAIN_TYPE);
    }

    /**
     * The three overloads differ only in how the result is read: not at all for Void (the result
     * stays null), by Class, or by GenericType for parameterized types such as List<Foo>.
     */
    private RestResponse<Void> executeRequest(final RequestTemplate callback) throws RestResponseException {
        final Response response = prepareAndExecuteRequest(callback);
        return handle(new RestResponse<Void>(response));
    }

    private <T> RestResponse<T> executeRequest(final RequestTemplate callback, final Class<T> clazz) throws RestResponseException {
        final Response response = prepareAndExecuteRequest(callback);
        return handle(new RestResponse<T>(response, clazz));
    }

    private <T> RestResponse<T> executeRequest(final RequestTemplate callback, final GenericType<T> genericType) throws RestResponseException {
        final Response response = prepareAndExecuteRequest(callback);
        return handle(new RestResponse<T>(response, genericType));
    }

    /**
     * Decorating must come first, because the template calls builder() and reads this builder's
     * fields only when it executes.
     */
    private Response prepareAndExecuteRequest(final RequestTemplate callback) {
        decorate();
        return callback.execute();
    }

    public RestResponse<Void> head() throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling HEAD on " + resource);
			return builder().head();

		});
    }

    public <T> RestResponse<T> options(final Class<T> clazz) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling OPTIONS on " + resource);
			return builder().options();
		}, clazz);
    }

    public <T> RestResponse<T> options(final GenericType<T> genericType) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling OPTIONS on " + resource);
			return builder().options();
		}, genericType);
    }

    public <T> RestResponse<T> get(final Class<T> clazz) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling GET on " + resource);
			return builder().get();
		}, clazz);
    }

    public <T> RestResponse<T> get(final GenericType<T> genericType) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling GET on " + resource);
			return builder().get();
		}, genericType);
    }

    /**
     * The body-less put and post forms send emptyEntity, while the Object forms send the given
     * body.
     */
    public RestResponse<Void> put() throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling PUT on " + resource);
			return builder().put(emptyEntity());
		});
    }

    /**
     * The Entity is created inside the lambda, after decorate(), so it uses entityType as set by
     * type() or by a decorator at that point.
     */
    public RestResponse<Void> put(final Object requestEntity) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling PUT on " + resource);
			return builder().put(Entity.entity(requestEntity, entityType));
		});
    }

    public <T> RestResponse<T> put(final Class<T> clazz) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling PUT on " + resource);
			return builder().put(emptyEntity());
		}, clazz);
    }

    public <T> RestResponse<T> put(final GenericType<T> genericType) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling PUT on " + resource);
			return builder().put(emptyEntity());
		}, genericType);
    }

    public <T> RestResponse<T> put(final Class<T> clazz, final Object requestEntity) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling PUT on " + resource);
			return builder().put(Entity.entity(requestEntity, entityType));
		}, clazz);
    }

    public <T> RestResponse<T> put(final GenericType<T> genericType, final Object requestEntity) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling PUT on " + resource);
			return builder().put(Entity.entity(requestEntity, entityType));
		}, genericType);
    }

    public RestResponse<Void> post() throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling POST on " + resource);
			return builder().post(emptyEntity());
		});
    }

    public RestResponse<Void> post(final Object requestEntity) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling POST on " + resource);
			return builder().post(Entity.entity(requestEntity, entityType));
		});
    }

    public <T> RestResponse<T> post(final Class<T> clazz) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling POST on " + resource);
			return builder().post(emptyEntity());
		}, clazz);
    }

    public <T> RestResponse<T> post(final GenericType<T> genericType) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling POST on " + resource);
			return builder().post(emptyEntity());
		}, genericType);
    }

    public <T> RestResponse<T> post(final Class<T> clazz, final Object requestEntity) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling POST on " + resource);
			return builder().post(Entity.entity(requestEntity, entityType));
		}, clazz);
    }

    public <T> RestResponse<T> post(final GenericType<T> genericType, final Object requestEntity) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling POST on " + resource);
			return builder().post(Entity.entity(requestEntity, entityType));
		}, genericType);
    }

    public RestResponse<Void> delete() throws RestResponseException {
        return executeRequest(() -> {
    	LOG.debug("Calling DELETE on " + resource);
		return builder().delete();
	});
    }

    public <T> RestResponse<T> delete(final Class<T> responseType) throws RestResponseException {
        return executeRequest(() -> {
        	LOG.debug("Calling DELETE on " + resource);
			return builder().delete();
		}, responseType);
    }

    /**
     * Defers the actual HTTP call so that prepareAndExecuteRequest can run the decorators first;
     * each verb method supplies it as a lambda.
     */
    private interface RequestTemplate {

        Response execute();

    }

}
