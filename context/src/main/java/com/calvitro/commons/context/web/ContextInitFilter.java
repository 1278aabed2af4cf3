/*
 * Runs the rest of the servlet filter chain with context parameters gathered from the request.
 * Each ContextParamProvider is wrapped around the chain as a FilterChainWrapper that is also a
 * ContextTemplate. Calling the outermost wrapper's doFilter binds its parameters through
 * Context.execute, whose task calls the next inner chain, until the real chain runs with every
 * provider's parameters in place. A provider reporting a missing parameter ends the request with
 * 412 before any of the chain runs.
 */
package com.calvitro.commons.context.web;

import com.calvitro.commons.context.Context;
import com.calvitro.commons.context.ContextParamProvider;
import com.calvitro.commons.context.ContextTemplate;
import com.calvitro.commons.context.MissingContextParamException;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * {@link Filter} for initiating parameters in {@link Context} based on
 * {@link ServletRequest}. Configure as first {@link Filter} to ensure that
 * context parameters are initiated as soon as possible.
 *
 */
public class ContextInitFilter extends OncePerRequestFilter {

    @Autowired(required = false)
    private Collection<ContextParamProvider> contextParamProviders;

    @Autowired
    private Context contextService;
	
    @Override
    protected void doFilterInternal(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		try {
			// run filter chain inside context
            FilterChain chainToRun = chain;
            // Wrapping in iteration order makes the last provider the outermost: for providers A
            // then B the chain becomes B(A(chain)), so B's parameters are bound first. With no
            // providers the chain runs with nothing bound.
            if (contextParamProviders != null && !contextParamProviders.isEmpty()) {
                for (ContextParamProvider provider : contextParamProviders) {
                    chainToRun = new FilterChainWrapper(provider, request, response,
                            chainToRun);
                }
            }

            chainToRun.doFilter(request, response);
        } catch (MissingContextParamException e) {
			// Two providers giving different values for one key raise
			// ContextParamRedeclaredException, a runtime exception that is not caught here.
			response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, e.getMessage());
		}
    }

    private class FilterChainWrapper extends ContextTemplate<Void> implements FilterChain {

        private final HttpServletRequest request;
        private final HttpServletResponse response;
        private final FilterChain chain;

        public FilterChainWrapper(final ContextParamProvider provider,
                final HttpServletRequest request,
                final HttpServletResponse response, final FilterChain chain)
                throws MissingContextParamException {
            // Provider parameters are read here while the wrappers are built, so
            // MissingContextParamException surfaces from the wrapping loop rather than mid-chain.
            super(provider.getContextParams(request));
			this.request = request;
			this.response = response;
			this.chain = chain;
		}

		@Override
        public void doFilter(ServletRequest req, ServletResponse resp)
                throws IOException, ServletException {
            // IOException and ServletException from downstream are tunnelled unchanged; any other
            // checked exception arrives wrapped in ContextTemplateExecutionException.
            contextService.execute(this, IOException.class,
                    ServletException.class);
        }

        @Override
        public Void execute() throws IOException, ServletException {
            this.chain.doFilter(request, response);
            return null;
        }
    }
}
