/*
 * Answers time queries in the time zone held in the context under TIME_ZONE, falling back to UTC
 * when none is set. Each public method builds a Calendar for the target zone and, through
 * convertTime, copies into it the instant of a source Calendar, so the point in time is kept and
 * only the zone changes. setContext must be called before any zone lookup.
 */
package com.calvitro.commons.context.impl;

import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.TimeService;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Required;

/**
 * Default implementation of {@link TimeService}.
 */
public class DefaultTimeService implements TimeService {

    private static final String UTC = "UTC";
    private Context context;

    @Required
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Calendar getCurrentTime() {
        // The first Calendar only supplies the current instant; its own default zone does not
        // affect the result.
        return convertTime(Calendar.getInstance(), Calendar.getInstance(getCurrentTimeZone()));
    }

    @Override
    public Calendar getCurrentTimeUTC() {
        return convertTime(Calendar.getInstance(), Calendar.getInstance(getTimeZoneUTC()));
    }

    @Override
    public TimeZone getCurrentTimeZone() {
        final TimeZone result = context.getParam(TIME_ZONE);
        // With no zone in the context, getCurrentTime and getCurrentTimeUTC give the same zone.
        return (result == null) ? TimeZone.getTimeZone(UTC) : result;
    }

    @Override
    public Calendar convertToCurrentTimeZone(final Date date) {
        return convertToTimeZone(date, getCurrentTimeZone());
    }

    @Override
    public Calendar convertToUTC(final Date date) {
        return convertToTimeZone(date, getTimeZoneUTC());
    }

    private Calendar convertToTimeZone(final Date date, final TimeZone timeZone) {
        // A null date fails here with IllegalArgumentException before Calendar.setTime is reached.
        checkArg(date, "date is required");
        final Calendar from = Calendar.getInstance();
        from.setTime(date);
        return convertTime(from, Calendar.getInstance(timeZone));
    }

    private Calendar convertTime(final Calendar fromCal, final Calendar toCal) {
        // Keeps the instant: fromCal at 10:00 UTC gives a Berlin toCal at 11:00 (winter time).
        toCal.setTimeInMillis(fromCal.getTimeInMillis());
        return toCal;
    }

    private TimeZone getTimeZoneUTC() {
        return TimeZone.getTimeZone(UTC);
    }

    private void checkArg(Object arg, String errorMsg) {
        if (arg == null) {
            throw new IllegalArgumentException(errorMsg);
        }
    }
}
