package com.calvitro.commons.web.authorization;

/**
 * Defines String constants for commonly used roles with in configuration and application code
 */
public final class RoleConstants
{
	/**
	 * Each value carries the "ROLE_" prefix that Spring Security's hasRole checks expect by
	 * default.
	 */
	public static final String ADMIN = "ROLE_admin";
	public static final String SHIPPING_USER = "ROLE_shippinguser";
	public static final String FULFILLMENT_MANAGER = "ROLE_fulfillmentmanager";
	public static final String INVENTORY_MANAGER = "ROLE_inventorymanager";
	public static final String INSTOREPICKUP_USER = "ROLE_instorepickup";
	public static final String INSTOREPICKUPANDSHIPPING_USER = "ROLE_instorepickupandshipping";
	public static final String ACCELERATOR = "ROLE_accelerator";

	/**
	 * Holds only constants, so it is never instantiated.
	 */
	private RoleConstants()
	{
	}
}
