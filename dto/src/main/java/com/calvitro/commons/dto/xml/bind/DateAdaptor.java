/*
 * Writes dates as second-precision UTC timestamps with a Z suffix and reads them back through the
 * XML Schema dateTime parser, so the local time zone never changes the written text.
 */
package com.calvitro.commons.dto.xml.bind;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB Adapter to always handle dates as UTC regardless of local timezone
 */
public class DateAdaptor extends XmlAdapter<String, Date> {

    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
    private static final String DATE_FORMAT_ISO8601 = "%04d-%02d-%02dT%02d:%02d:%02dZ";

    /**
     * Always advertise the date as UTC time by adding the Z suffix on marshalling.
     */
    @Override
    public String marshal(Date instance) {
        Calendar calendar = Calendar.getInstance(UTC_TIMEZONE);
        calendar.clear();
        calendar.setTimeInMillis(instance.getTime());
        // Calendar months count from 0, hence the +1; milliseconds are dropped, so 12:00:00.750
        // UTC writes as T12:00:00Z.
        return String.format(DATE_FORMAT_ISO8601,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }

    @Override
    public Date unmarshal(String instance) {
        if (instance == null) {
            return null;
        }
        try {
            // Any offset in the text, such as +02:00, is honored, so the returned Date is the same
            // instant.
            Calendar calendar = DatatypeConverter.parseDateTime(instance);
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            // Wraps the parser's error to name the rejected text while keeping the original cause.
            throw new IllegalArgumentException("Invalid date format: \"" + instance + "\"! Expected an ISO-8601 formatted date", e);
        }
    }
}
