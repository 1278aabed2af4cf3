package com.calvitro.commons.context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Interface for getting up-to-date time information from context.
 * 
 */
public interface TimeService {

    /**
     * Context parameter name for retrieving TimeZone from current context.
     */
    String TIME_ZONE = "timeZone";

    /**
     * Returns a {@link Calendar} instance that represents right now time.
     * Time is set to current time zone.
     * 
     * @return
     *         Calendar instance of current time at the current time zone.
     */
    Calendar getCurrentTime();

    /**
     * Returns a {@link Calendar} instance that represents right now time at UTC
     * standard.
     * 
     * @return
     *      Calendar instance of current time at UTC
     */
    Calendar getCurrentTimeUTC();

    /**
     * Converts given date to the current time zone.
     * 
     * @param date
     * @return
     *      Calendar instance of the given date at current time zone.
     */
    Calendar convertToCurrentTimeZone(Date date);

    /**
     * Converts given date to UTC standard.
     * 
     * @param date
     * @return
     *      Calendar instance of the given date at UTC standard.
     */
    Calendar convertToUTC(Date date);

    /**
     * Returns current {@link TimeZone}.
     * 
     * @return
     *      TimeZone instance corresponding to the current thread.
     */
    TimeZone getCurrentTimeZone();

}
