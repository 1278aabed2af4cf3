/*
 * A context template execution failure that carries the failing tenant template, its message and
 * its root cause, all passed straight to the parent exception.
 */
package com.calvitro.commons.tenant;

import com.calvitro.commons.context.ContextTemplateExecutionException;

public class TenantContextTemplateExecutionException extends ContextTemplateExecutionException
{

	private static final long serialVersionUID = -5484288577228110986L;

	public TenantContextTemplateExecutionException(final TenantContextTemplate<?> template, final String message,
			final Throwable rootCause)
	{
		super(template, message, rootCause);
	}
}
