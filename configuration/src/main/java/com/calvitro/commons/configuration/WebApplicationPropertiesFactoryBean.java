/*
 * Deprecated variant of ApplicationPropertiesFactoryBean that derives its artifacts from the
 * servlet context Spring passes through setServletContext, falling back to the parent's artifacts
 * when none was set.
 */
package com.calvitro.commons.configuration;

import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ServletContextAware;

@Deprecated
public class WebApplicationPropertiesFactoryBean extends ApplicationPropertiesFactoryBean implements ServletContextAware {

	private static final Logger LOG = LoggerFactory.getLogger(WebApplicationPropertiesFactoryBean.class);

	private ServletContext servletContext;

	public WebApplicationPropertiesFactoryBean() {
		super();
	}

	@Override
	protected List<Artifact> getArtifacts() {

		// Without a context the application name cannot be resolved, so a warning is logged and
		// the parent's artifact list is used.
		if (servletContext == null) {
			LOG.warn("No ServletContext provided, cannot resolve application name and with thatthe related configuration files will not be respected.");
			return super.getArtifacts();
		}

		return ArtifactResolver.resolve(servletContext);
	}

	public final void setServletContext(final ServletContext servletContext) {
		this.servletContext = servletContext;
	}
}
