/*
 * Resolves the current tenant from a fixed name in single tenant mode, or otherwise from the
 * tenant param held in the shared Context. Each executeWithTenant overload first validates the
 * template through check and then hands it to Context.execute. Any
 * ContextTemplateExecutionException is rewrapped in the tenant subtype so that callers see which
 * template failed. In single tenant mode setCurrentTenant does nothing, and only templates that
 * name the fixed tenant may run.
 */
package com.calvitro.commons.tenant;

import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.ContextParamRedeclaredException;
import com.calvitro.commons.context.ContextTemplateExecutionException;

public class MultiTenantContextService implements TenantContextService
{
	private final boolean singleTenantMode;
	private final Context context;
	private final String defaultTenantName;

	public MultiTenantContextService(final Context context)
	{
		this(context, false, null);
	}

	public MultiTenantContextService(final Context context, final String singleTenantName)
	{
		this(context, true, singleTenantName);
	}

	/**
	 * A tenant name is required only in single tenant mode; a blank name such as "  " fails there
	 * because it is trimmed before the emptiness test.
	 */
	public MultiTenantContextService(final Context context, final boolean singleTenantMode, final String defaultTenantName)
	{
		this.context = context;
		checkArgument(this.context != null, "Context must not be null.");
		this.singleTenantMode = singleTenantMode;
		this.defaultTenantName = defaultTenantName;
		checkArgument(!singleTenantMode || (defaultTenantName != null && !defaultTenantName.trim().isEmpty()),
				"In single tenant mode you need to provide not empty tenant name");
	}

	private void checkArgument(final boolean expression, final String message)
	{
		if (!expression)
		{
			throw new IllegalArgumentException(message);
		}
	}

	@Override
	public boolean isCurrentTenantSet()
	{
		// In single tenant mode this returns true without reading the context, since the fixed
		// name was validated at construction.
		return singleTenantMode ? true : context.getParam(TENANT_CONTEXT_PARAMETER) != null;
	}

	@Override
	public String getCurrentTenant()
	{
		final String tenant = singleTenantMode ? defaultTenantName : context.getParam(TENANT_CONTEXT_PARAMETER);
		if (tenant == null)
		{
			// Reached only in multi tenant mode, when the context holds no tenant param.
			throw new NoCurrentTenantException("No tenant set in multi tenant configuration");
		}
		return tenant;
	}

	@Override
	public void setCurrentTenant(final String tenant)
	{
		// In single tenant mode the call is silently dropped, so the fixed name can never be
		// replaced.
		if (!singleTenantMode)
		{
			if (tenant == null)
			{
				throw new IllegalArgumentException("Tenant must not be null.");
			}
			context.setParam(TENANT_CONTEXT_PARAMETER, tenant);
		}
	}

	@Override
	public boolean isSingleTenantMode()
	{
		return singleTenantMode;
	}

	protected void check(final TenantContextTemplate<?> templateMethod)
	{
		if (templateMethod == null)
		{
			throw new IllegalArgumentException("TenantContextTemplate must not be null.");
		}

		// Here getCurrentTenant returns the fixed name, so a template for "b" under a fixed "a" is
		// rejected before execution; in multi tenant mode any non-null template passes.
		if (isSingleTenantMode() && !getCurrentTenant().equals(templateMethod.getTenant()))
		{
			throw new ContextParamRedeclaredException(TENANT_CONTEXT_PARAMETER, getCurrentTenant(), templateMethod.getTenant());
		}
	}

	@Override
	public <T> T executeWithTenant(final TenantContextTemplate<T> templateMethod)
	{
		try
		{
			check(templateMethod);
			return context.execute(templateMethod);
		}
		catch (final ContextTemplateExecutionException e)
		{
			// Only ContextTemplateExecutionException is caught and rewrapped with its original
			// message; any other exception leaves the method unchanged.
			throw new TenantContextTemplateExecutionException(templateMethod, e.getMessage(), e);
		}
	}

	@Override
	public <T, E extends Exception> T executeWithTenant(final TenantContextTemplate<T> templateMethod, final Class<E> tunneled)
			throws E
	{
		try
		{
			check(templateMethod);
			// Follows the same check-then-delegate path, with the tunneled class forwarded so that
			// Context.execute can rethrow that type.
			return context.execute(templateMethod, tunneled);
		}
		catch (final ContextTemplateExecutionException e)
		{
			throw new TenantContextTemplateExecutionException(templateMethod, e.getMessage(), e);
		}
	}

	@Override
	public <T, E extends Exception, F extends Exception> T executeWithTenant(final TenantContextTemplate<T> templateMethod,
																			 final Class<E> tunneled1, final Class<F> tunneled2) throws E, F
	{
		try
		{
			check(templateMethod);
			return context.execute(templateMethod, tunneled1, tunneled2);
		}
		catch (final ContextTemplateExecutionException e)
		{
			throw new TenantContextTemplateExecutionException(templateMethod, e.getMessage(), e);
		}
	}

	@Override
	public <T, E extends Exception, F extends Exception, G extends Exception> T executeWithTenant(
			final TenantContextTemplate<T> templateMethod, final Class<E> tunneled1, final Class<F> tunneled2,
			final Class<G> tunneled3)
			throws E, F, G
	{
		try
		{
			check(templateMethod);
			return context.execute(templateMethod, tunneled1, tunneled2, tunneled3);
		}
		catch (final ContextTemplateExecutionException e)
		{
			throw new TenantContextTemplateExecutionException(templateMethod, e.getMessage(), e);
		}
	}

}
