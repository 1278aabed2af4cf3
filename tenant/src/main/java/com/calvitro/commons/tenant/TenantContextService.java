package com.calvitro.commons.tenant;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public interface TenantContextService {
	/**
	 * The tenant context param name in Context framework. `tenant` is a value
	 * that will be used to name current tenant param for multi-tenant services.
	 * In other words, this is a context param that contains the current tenant
	 * at a given time in the context.
	 */
	public static final String TENANT_CONTEXT_PARAMETER = "tenant";
	/**
	 * Name of the HTTP header to fetch the tenant name from.
	 */
	public static final String TENANT_HTTP_HEADER_NAME = "X-tenantId";

	/**
	 * Returns the current tenant name.
	 *
	 * @return The current Tenant name.
	 * @throws NoCurrentTenantException
	 *             if current tenant not set
	 */
	String getCurrentTenant();

	/**
	 * Sets the current tenant for the current request.
	 *
	 * @param tenant
	 *            The tenant to set.
	 */
	void setCurrentTenant(String tenant);

	/**
	 * Executes a tenant aware code for the context of the current tenant.
	 *
	 * @param <T>
	 *            The result type of the templateMethods
	 *            {@link TenantContextTemplate#execute()} method.
	 * @param templateMethod
	 *            The template method to execute.
	 * @return Forwards the result of the templateMethods
	 *         {@link TenantContextTemplate#execute()} method.
	 * @throws TenantContextTemplateExecutionException
	 *             if something goes wrong.
	 */
	<T> T executeWithTenant(TenantContextTemplate<T> templateMethod);

	/**
	 * Executes a tenant aware code for the context of the current tenant.
	 *
	 * @param <T>
	 *            The result type of the templateMethods
	 *            {@link TenantContextTemplate#execute()} method.
	 * @param <E>
	 *            The type of the exception to catch and tunnel.
	 * @param templateMethod
	 *            The template method to execute.
	 * @param tunneled
	 *            The class type of the exception to catch and tunnel.
	 * @return Forwards the result of the templateMethods
	 *         {@link TenantContextTemplate#execute()} method.
	 * @throws E
	 *             if an exception occurs that is an instance of the
	 *             <code>tunneled</code> type.
	 * @throws TenantContextTemplateExecutionException
	 *             if something else goes wrong.
	 */
	<T, E extends Exception> T executeWithTenant(TenantContextTemplate<T> templateMethod, Class<E> tunneled) throws E,
			TenantContextTemplateExecutionException;

	/**
	 * Executes a tenant aware code for the context of the current tenant.
	 *
	 * @param <T>
	 *            The result type of the templateMethods
	 *            {@link TenantContextTemplate#execute()} method.
	 * @param <E>
	 *            The type of the first exception to catch and tunnel.
	 * @param <F>
	 *            The type of the second exception to catch and tunnel.
	 * @param templateMethod
	 *            The template method to execute.
	 * @param tunneled1
	 *            The class type of the first exception to catch and tunnel.
	 * @param tunneled2
	 *            The class type of the second exception to catch and tunnel.
	 * @return Forwards the result of the templateMethods
	 *         {@link TenantContextTemplate#execute()} method.
	 * @throws E
	 *             if an exception occurs that is an instance of the
	 *             <code>tunneled1</code> type.
	 * @throws F
	 *             if an exception occurs that is an instance of the
	 *             <code>tunneled2</code> type.
	 * @throws TenantContextTemplateExecutionException
	 *             if something else goes wrong.
	 */
	<T, E extends Exception, F extends Exception> T executeWithTenant(TenantContextTemplate<T> templateMethod,
			Class<E> tunneled1, Class<F> tunneled2) throws E, F, TenantContextTemplateExecutionException;

	/**
	 * Executes a tenant aware code for the context of the current tenant.
	 *
	 * @param <T>
	 *            The result type of the templateMethods
	 *            {@link TenantContextTemplate#execute()} method.
	 * @param <E>
	 *            The type of the first exception to catch and tunnel.
	 * @param <F>
	 *            The type of the second exception to catch and tunnel.
	 * @param <G>
	 *            The type of the third exception to catch and tunnel.
	 * @param templateMethod
	 *            The template method to execute.
	 * @param tunneled1
	 *            The class type of the first exception to catch and tunnel.
	 * @param tunneled2
	 *            The class type of the second exception to catch and tunnel.
	 * @param tunneled3
	 *            The class type of the third exception to catch and tunnel.
	 * @return Forwards the result of the templateMethods
	 *         {@link TenantContextTemplate#execute()} method.
	 * @throws E
	 *             if an exception occurs that is an instance of the
	 *             <code>tunneled1</code> type.
	 * @throws F
	 *             if an exception occurs that is an instance of the
	 *             <code>tunneled2</code> type.
	 * @throws G
	 *             if an exception occurs that is an instance of the
	 *             <code>tunneled3</code> type.
	 */
	<T, E extends Exception, F extends Exception, G extends Exception> T executeWithTenant(
			TenantContextTemplate<T> templateMethod, Class<E> tunneled1, Class<F> tunneled2, Class<G> tunneled3)
			throws E, F, G;

	/**
	 * Returns true if current tenant is set.
	 *
	 * @return True if any tenant is set.
	 */
	boolean isCurrentTenantSet();

	/**
	 * Reports whether the service runs in single-tenant mode.
	 */
	boolean isSingleTenantMode();
}
