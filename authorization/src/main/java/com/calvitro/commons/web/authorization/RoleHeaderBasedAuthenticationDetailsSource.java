package com.calvitro.commons.web.authorization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedGrantedAuthoritiesWebAuthenticationDetails;

/**
 * Builds a {@link PreAuthenticatedGrantedAuthoritiesWebAuthenticationDetails} instance from an
 * {@link javax.servlet.http.HttpServletRequest}. Authorities are extracted from the role http header.
 */
public class RoleHeaderBasedAuthenticationDetailsSource implements
		AuthenticationDetailsSource<HttpServletRequest, PreAuthenticatedGrantedAuthoritiesWebAuthenticationDetails>
{
	/** The Constant ROLES_REQUEST_HEADER. */
	public static final String ROLES_REQUEST_HEADER = "X-role";

	/** The role prefix. */
	private String rolePrefix;

	/**
	 * Gets the roles from the http header and prefixes them.
	 *
	 * @param request
	 *           the request
	 * @return the {@link PreAuthenticatedGrantedAuthoritiesWebAuthenticationDetails}
	 */
	@Override
	public PreAuthenticatedGrantedAuthoritiesWebAuthenticationDetails buildDetails(final HttpServletRequest request)
	{
		// An ArrayList keeps duplicate roles, in header order.
		final Collection<GrantedAuthority> roles = new ArrayList<>();
		// The header may occur several times, and each occurrence is a comma-separated list. For
		// example, "X-role: admin, shippinguser" with prefix "ROLE_" yields ROLE_admin and
		// ROLE_shippinguser.
		final Enumeration<String> rolesHeaders = request.getHeaders(ROLES_REQUEST_HEADER);

		while (rolesHeaders.hasMoreElements())
		{
			final String roleEntry = rolesHeaders.nextElement();
			// An empty occurrence adds no authority.
			if (!roleEntry.isEmpty())
			{
				final String[] rolesSplited = roleEntry.split(",");
				for (final String role : rolesSplited)
				{
					// Surrounding whitespace is trimmed so that "a, b" and "a,b" give the same
					// authorities.
					roles.add(new SimpleGrantedAuthority(rolePrefix + role.trim()));
				}
			}
		}

		return new PreAuthenticatedGrantedAuthoritiesWebAuthenticationDetails(request, roles);
	}

	/**
	 * Setter for the 'rolePrefix' property.<br>
	 * <br>
	 * This property is required.
	 *
	 * @param rolePrefix
	 *           the rolePrefix
	 */
	public void setRolePrefix(final String rolePrefix)
	{
		// The prefix is prepended to every role, so null is rejected here.
		if (rolePrefix == null)
		{
			throw new IllegalArgumentException("'rolePrefix' cannot be null");
		}

		this.rolePrefix = rolePrefix;
	}
}
