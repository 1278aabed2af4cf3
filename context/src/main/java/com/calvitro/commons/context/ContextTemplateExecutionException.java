package com.calvitro.commons.context;

/**
 * {@link RuntimeException} thrown if {@link ContextTemplate} execution throws
 * a checked {@link Exception}.
 */
public class ContextTemplateExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1699188449258094059L;

    private final ContextTemplate<?> contextTemplate;

    /**
     * The template is kept so a handler can inspect the parameters that were bound when the
     * failure happened.
     */
    public ContextTemplateExecutionException(
            final ContextTemplate<?> template, final String message,
            final Throwable rootCause) {
        super(message, rootCause);
        this.contextTemplate = template;
    }

    /**
     * Getter for {@link ContextTemplate} method that threw {@link Exception}.
     * 
     * @return the contextTemplate
     */
    public ContextTemplate<?> getContextTemplate() {
        return contextTemplate;
    }

}
