/*
 * Applies logging configuration at servlet start-up by listing candidate logback files for the web
 * application's artifacts and using the first one that configures without error. Candidates found
 * as servlet context resources come first, then those found by path matching. Each attempt resets
 * the shared logback context before configuring. If no file succeeds, or the artifact name cannot
 * be parsed, a message goes to standard error and a warning is logged.
 */
package com.calvitro.commons.configuration;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.calvitro.commons.configuration.provider.PathMatchingResourceProvider;
import com.calvitro.commons.configuration.provider.ServletContextResourceProvider;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * A servlet context listener that tries to apply logging configuration at start up <i>before</i> other components
 * initialize and perform any logging work.
 */
@WebListener
public class LogbackConfigurationContextListener implements ServletContextListener {

	private static final Logger LOG = LoggerFactory.getLogger(LogbackConfigurationContextListener.class);
	private static final String LOGBACK_CONFIGURATION_SUFFIX = "-logback.xml";

	@Override
	public void contextInitialized(final ServletContextEvent event) {

		ConfigurationResolver servletContextResolver = new ConfigurationResolver(new ServletContextResourceProvider(
				event.getServletContext()));
		ConfigurationResolver pathMatchingResolver = new ConfigurationResolver(new PathMatchingResourceProvider());

		try {

			// The servlet context name is parsed first and may throw ArtifactParseException, which
			// the outer catch handles; an artifact from pom.properties, when found, follows it.
			List<Artifact> artifacts = ArtifactResolver.resolve(event.getServletContext());
			List<URL> logbackFiles = new LinkedList<URL>();
			List<URL> partialLogbackFiles = new LinkedList<URL>();

			// collect the files found in the servlet context first
			for (Artifact artifact : artifacts) {
				// Each artifact yields at most two URLs, unversioned before versioned. For
				// artifacts A and B that gives A, A_v, B, B_v, which the reverse below turns into
				// B_v, B, A_v, A.
				List<URL> resolvedURLs = servletContextResolver.resolve(artifact, LOGBACK_CONFIGURATION_SUFFIX);
				if (!CollectionUtils.isEmpty(resolvedURLs)) {
					partialLogbackFiles.addAll(resolvedURLs);
				}
			}
			// reverse so the last resolved (versioned, later artifact) files are tried first
			Collections.reverse(partialLogbackFiles);
			logbackFiles.addAll(partialLogbackFiles);

			// then the files found by path matching
			partialLogbackFiles = new LinkedList<URL>();
			for (Artifact artifact : artifacts) {
				List<URL> resolvedURLs = pathMatchingResolver.resolve(artifact, LOGBACK_CONFIGURATION_SUFFIX);
				if (!CollectionUtils.isEmpty(resolvedURLs)) {
					partialLogbackFiles.addAll(resolvedURLs);
				}
			}
			// reverse so the last resolved (versioned, later artifact) files are tried first
			Collections.reverse(partialLogbackFiles);
			logbackFiles.addAll(partialLogbackFiles);

			// The list order is the priority order: the first URL that loads wins and the rest are
			// never read.
			for (URL resource : logbackFiles) {
				try {
					configureLogging(resource);
					String msg = "[" + artifacts + "] Logging configured from '" + resource + "'.";
					System.out.println(msg);
					LOG.info(msg);
					// Returning here skips the "no configuration found" warning below.
					return;
				} catch (JoranException | IOException e) {
					LOG.error("[" + artifacts + "] Failed to configure logging from '" + resource + "'.", e);
				}
			}

			String msg = "[" + artifacts + "] No appropriate logging configuration found.";
			System.err.println(msg);
			LOG.warn(msg);

		} catch (ArtifactParseException e) {
			LOG.warn("Failed to extract artifact from servlet context name: " + e.getMessage());
			System.err.println("No individual logging configuration applied.");
		}
	}

	private void configureLogging(final URL logbackXmlResource) throws JoranException, IOException {
		// The cast only works when SLF4J is bound to logback. Because the context is reset before
		// each attempt, a failed file's settings are not carried into the next candidate.
		LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		JoranConfigurator joranCfg = new JoranConfigurator();
		joranCfg.setContext(context);
		context.reset();
		joranCfg.doConfigure(logbackXmlResource);
	}

	@Override
	public void contextDestroyed(final ServletContextEvent event) {
		// nothing to do here
	}
}
