package com.calvitro.commons.tenant;

/**
 * Exception to be used in case user tries to modify tenant on which the operation can't be executed.
 */
public class TenantSecurityException extends RuntimeException {

	private static final long serialVersionUID = 707456840130391022L;

	/**
	 * Both names go into the message as given; a null argument prints as "null".
	 */
	public TenantSecurityException(final String currentTenant, final String tenant) {
		super("Current tenant set to: " + currentTenant
				+ ". Cannot modify objects from tenant: " + tenant
				+ ".");
	}

}
