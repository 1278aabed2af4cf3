package com.calvitro.commons.context.impl;

import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.LocaleService;

import java.util.Locale;

/**
 * Default implementation of {@link LocaleService} that obtains current locale
 * from global {@link Context} with key {@value LocaleService#LOCALE_CONTEXT_PARAMETER}.
 * If context does not have the key a default locale is returned.
 */
public class DefaultLocaleService implements LocaleService {

    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
    private Context context;

    @Override
    public Locale getCurrentLocale() {
        Locale result = context.getParam(LOCALE_CONTEXT_PARAMETER);
        // The context value must be a Locale, otherwise the implicit cast fails. An unset key
        // falls back to English.
        return (result == null) ? getDefaultLocale() : result;
    }

    @Override
    public Locale getDefaultLocale() {
        return DEFAULT_LOCALE;
    }

    public void setContext(final Context contextService) {
        this.context = contextService;
    }
}
