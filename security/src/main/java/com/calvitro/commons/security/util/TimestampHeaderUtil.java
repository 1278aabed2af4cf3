package com.calvitro.commons.security.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Utility class for request timestamp header.
 *
 */
public final class TimestampHeaderUtil {

	private TimestampHeaderUtil() {
		// Utility class with private constructor
	}

	/**
	 * Get current time stamp in UTC millis which will be used as the timestamp header in the HTTP message.
	 *
	 * @return current time stamp in UTC millis
	 */
	public static String getCurrentTimeStamp() {
		// Milliseconds since the epoch do not depend on the zone, so UTC only fixes the DateTime's
		// zone and not the value.
		final DateTime now = new DateTime(DateTimeZone.UTC);
		return String.valueOf(now.getMillis());
	}
}
