package com.calvitro.commons.context.web;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Filter to profile time taken for GET/POST/PUT/DELETE calls.
 * <i>NOTE:</i>
 * Currently it logs the profiling information at <b>DEBUG</b> level with <b>RestResourceProfilingFilter</b> as logger.
 * You must ensure this logger is at DEBUG level. For example, if you're using <b>logback</b> then in your <b>logback.xml</b> have a entry such as:
 * <code><br>
 * &lt;logger name="RestResourceProfilingFilter" level="DEBUG" /&gt;
 * <br></code>
 *
 */
public class RestResourceProfilingFilter extends OncePerRequestFilter {

	/**
	 * The logger is named by the simple class name, not the fully qualified one. The logging
	 * configuration must therefore use "RestResourceProfilingFilter".
	 */
	private static final Logger LOG = LoggerFactory.getLogger(RestResourceProfilingFilter.class.getSimpleName());

	@Override
    protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		
		// Measures wall-clock time around the rest of the chain only. Filters ahead of this one
		// are not included.
		long start = System.currentTimeMillis();
		
		chain.doFilter(request, response);
		
		long stop = System.currentTimeMillis();
		
		// Building the message is skipped unless DEBUG is enabled.
		if (LOG.isDebugEnabled()) {
			long executionTime = stop - start;
			String requestURI = request.getRequestURI();

			String logMessage = buildLogMessage(requestURI, executionTime, response.getStatus());
			LOG.debug(logMessage);
		}
	}

	/**
     * Method to prepare log message
     * 
	 * @param requestURI
     *            - URI corresponding to the request
     * @param executionTimeInMilliSeconds
     *            - time taken to serve the request
     * @param responseStatusCode
     *            - response status
     * @return log message
	 */
	protected String buildLogMessage(final String requestURI, final long executionTimeInMilliSeconds, final int responseStatusCode) {
		// toSeconds truncates. Example: 1999 ms is logged as 1 sec.
		long executionTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(executionTimeInMilliSeconds);

		// 75 is only an initial capacity; longer URIs grow the builder.
		StringBuilder logMessage = new StringBuilder(75);
		logMessage.append("Execution Time of request: ")
				.append(requestURI)
				.append(" --> ")
				.append(executionTimeInMilliSeconds)
				.append(" ms")
				.append(" - In Seconds: ")
				.append(executionTimeInSeconds)
				.append(" sec  Response Code: ")
				.append(responseStatusCode);

		return logMessage.toString();
	}
}
