/*
 * Sets the X-Locale header on each call to the current locale from the injected LocaleService,
 * written as a language tag such as en-US.
 */
package com.calvitro.commons.tenant.rest.client;

import com.calvitro.commons.client.RestCallBuilder;
import com.calvitro.commons.client.RestCallDecorator;
import com.calvitro.commons.context.LocaleService;

import javax.annotation.Resource;

public class LocaleRestCallDecorator implements RestCallDecorator {

    @Resource
    private LocaleService localeService;

    @Override
    public RestCallBuilder decorate(RestCallBuilder builder) {
        return builder.header("X-Locale", localeService.getCurrentLocale().toLanguageTag());
    }
}
