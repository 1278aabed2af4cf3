/*
 * Reads every value of a configured HTTP header and exposes them, joined by commas, as one context
 * parameter under a configured name; e.g. two headers with values "a" and "b" give "a,b".
 */
package com.calvitro.commons.context.web;

import com.calvitro.commons.context.ContextParamProvider;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Required;

public class HeaderBasedContextParamProvider implements ContextParamProvider {

	private String headerName;

	private String contextAttribute;
	
	@Override
    public Map<String, ? extends Object> getContextParams(
            HttpServletRequest request) {
		final Enumeration<String> valueEnum = request.getHeaders(headerName);
		final String valueList = buildValueList(valueEnum);
		// A header that is absent or carries only empty values yields an empty map, so nothing is
		// bound for it.
		if (valueList.isEmpty()) {
			return Collections.emptyMap();
		} else {
			return Collections.singletonMap(contextAttribute, valueList);
		}
	}

	private String buildValueList(final Enumeration<String> valueEnum) {
		final StringBuilder builder = new StringBuilder();
		// A null enumeration is treated like an absent header; null and empty values are skipped,
		// and a comma goes only between kept values.
		if (valueEnum != null && valueEnum.hasMoreElements()) {
			String value = null;
			while (valueEnum.hasMoreElements()) {
				value = valueEnum.nextElement();
				if (value != null && !value.isEmpty()) {
					if (builder.length() > 0) {
						builder.append(',');
					}
					builder.append(value);
				}
			}
			return builder.toString();
		} else {
			return builder.toString();
		}

	}

	@Required
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	@Required
	public void setContextAttribute(String contextAttribute) {
		this.contextAttribute = contextAttribute;
	}
}
