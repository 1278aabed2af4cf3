package com.calvitro.commons.context;

import java.util.Map;

/**
 * {@link ContextTemplate} that does not return any result.
 */
public abstract class ContextTemplateWithoutResult extends ContextTemplate<Void> {

    /**
     * Constructor for single context parameter. Creates map for using
     * {@link ContextTemplate#ContextTemplate(Map)}
     * 
     * @param key
     * @param value
     */
    public ContextTemplateWithoutResult(final String key, final Object value) {
        super(key, value);
    }

    /**
     * Constructor for context parameters.
     * 
     * @param params
     */
    public ContextTemplateWithoutResult(final Map<String, ?> params) {
        super(params);
    }

    /**
     * Final, so subclasses implement executeWithoutResult instead and always yield null.
     * Exceptions thrown there propagate unchanged and are tunneled or wrapped by Context like any
     * other template.
     */
    @Override
    public final Void execute() throws Exception {
        executeWithoutResult();
        return null;
    }

    /**
     * Abstract method that executes task.
     * 
     * @throws Exception
     *             thrown while executing
     */
    public abstract void executeWithoutResult() throws Exception;
}
