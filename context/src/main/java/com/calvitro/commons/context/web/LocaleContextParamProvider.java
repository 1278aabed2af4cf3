/*
 * Turns the X-Locale request header into a Locale stored under the locale context parameter, where
 * DefaultLocaleService reads it.
 */
package com.calvitro.commons.context.web;

import com.calvitro.commons.context.ContextParamProvider;
import com.calvitro.commons.context.LocaleService;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class LocaleContextParamProvider implements ContextParamProvider {

    @Override
    public Map<String, ? extends Object> getContextParams(HttpServletRequest request) {
        String locale = request.getHeader(LocaleService.LOCALE_HTTP_HEADER_NAME);

        // The literal text "null" counts as absent, like a missing or empty header; e.g. "de-AT"
        // becomes the German (Austria) locale.
        if (locale != null && !locale.isEmpty() && !"null".equals(locale)) {
            return Collections.singletonMap(LocaleService.LOCALE_CONTEXT_PARAMETER,
                    Locale.forLanguageTag(locale));
        }

		return Collections.emptyMap();
	}
}
