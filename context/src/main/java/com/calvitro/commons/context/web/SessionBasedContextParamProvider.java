/*
 * Copies one configured session attribute into the context under a configured parameter name.
 */
package com.calvitro.commons.context.web;

import com.calvitro.commons.context.ContextParamProvider;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Required;

public class SessionBasedContextParamProvider implements ContextParamProvider {

	private String sessionAttribute;
	
	private String contextAttribute;

	@Override
    public Map<String, ? extends Object> getContextParams(
			HttpServletRequest request) {
		// getSession() creates a session when the request has none, so the lookup always has a
		// session to read.
		Object sessionAttributeValue = request.getSession().getAttribute(
				sessionAttribute);
		// Null and empty-string values bind nothing; any other object, including non-string types,
		// is passed through unchanged.
		if (sessionAttributeValue == null || 
				(sessionAttributeValue instanceof String && ((String)sessionAttributeValue).isEmpty())) {
			return Collections.emptyMap();
		} else {
			return Collections.singletonMap(contextAttribute,
					sessionAttributeValue);
		}
	}

	@Required
	public void setSessionAttribute(String sessionAttribute) {
		this.sessionAttribute = sessionAttribute;
	}

	@Required
	public void setContextAttribute(String contextAttribute) {
		this.contextAttribute = contextAttribute;
	}
}
