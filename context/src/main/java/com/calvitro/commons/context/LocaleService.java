package com.calvitro.commons.context;

import java.util.Locale;

/**
 * Service for getting information of current locale
 */
public interface LocaleService {

    /**
     * Name of HTTP request header field used to store language context param
     */
    String LOCALE_HTTP_HEADER_NAME = "X-Locale";

    /**
     * Name of context parameter used for retrieval of current locale
     */
    String LOCALE_CONTEXT_PARAMETER = "locale";

    /**
     * Returns a {@link Locale} which has been previously set via
     * {@link Context#setParam(String, Object)}. If it is not set it will be
     * return a default {@link Locale}.
     * 
     * @return the current {@link Locale}
     */
    Locale getCurrentLocale();

    /**
     * Returns the default {@link Locale} used when no locale is set in the
     * context.
     * 
     * @return the default {@link Locale}
     */
    Locale getDefaultLocale();

}
