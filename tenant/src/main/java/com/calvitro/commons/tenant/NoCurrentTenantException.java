/*
 * Unchecked signal, as an IllegalStateException, that no tenant can be read.
 */
package com.calvitro.commons.tenant;

public class NoCurrentTenantException extends IllegalStateException
{
	private static final long serialVersionUID = -4036347841843272044L;

	public NoCurrentTenantException(final String message)
	{
		super(message);
	}
}
