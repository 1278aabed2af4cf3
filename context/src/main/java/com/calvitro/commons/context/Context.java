package com.calvitro.commons.context;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shared contract for a per-caller parameter store. Parameters named in MDC_PARAMETER_NAMES
 * ("tenant", "requestId" and "user") are also copied into the logging MDC while a template runs,
 * so log lines written inside carry them. Implementations bind a template's parameters only for
 * the length of execute and must restore the earlier state afterwards, whether the template
 * returns or throws. The execute overloads differ only in which checked exception types pass
 * through unwrapped ("tunnels"). A checked exception matching a tunnel reaches the caller as is.
 * Any other checked exception arrives wrapped in ContextTemplateExecutionException. Runtime
 * exceptions are never wrapped. Binding a key that already holds a different non-null value is
 * rejected with ContextParamRedeclaredException. setParam, by contrast, overwrites without that
 * check.
 */
public interface Context {

    /**
     * Name of parameters put to MDC.
     */
    Set<String> MDC_PARAMETER_NAMES = Collections.unmodifiableSet(new TreeSet<>(
            Arrays.asList("tenant", "requestId", "user")));

    /**
     * Method for getting context parameter from current context.
     * 
     * @param name
     *            of requested parameter
     * @return value of paramater
     */
    <T> T getParam(String name);

    /**
     * Method for setting parameter value to current context.
     * 
     * @param name
     *            name of parameter
     * @param param
     *            value to set, <code>null</code> value is allowed.
     */
    <T> void setParam(String name, T param);

    /**
     * Method for executing tasks with parameters in context.
     * 
     * @param templateMethod
     *            to execute
     * @return return value of template method execution
     * @throws ContextTemplateExecutionException
     *             indicating that a checked <code>Exception</code> was caught
     *             while executing {@link ContextTemplate}.
     */
    <T> T execute(ContextTemplate<T> templateMethod)
            throws ContextTemplateExecutionException;

    /**
     * Method for executing tasks with parameters in context.
     * 
     * @param templateMethod
     *            to execute
     * @tunnel tunneled exception
     * @return return value of template method execution
     * @throws ContextTemplateExecutionException
     *             indicating that a checked <code>Exception</code> other than
     *             the tunneled one was caught while executing
     *             {@link ContextTemplate}.
     * @throws E
     *             if thrown by <code>ContextTemplate</code>
     */
    <T, E extends Exception> T execute(ContextTemplate<T> templateMethod,
            Class<E> tunnel) throws E, ContextTemplateExecutionException;

    /**
     * Method for executing tasks with parameters in context.
     * 
     * @param templateMethod
     *            to execute
     * @tunnel1 tunneled exception 1 to throw
     * @tunnel2 tunneled exception 2 to throw
     * @return return value of template method execution
     * @throws ContextTemplateExecutionException
     *             indicating that a checked <code>Exception</code> other than
     *             the tunneled ones was caught while executing
     *             {@link ContextTemplate}.
     * @throws E
     *             if thrown by <code>ContextTemplate</code>
     * @throws F
     *             if thrown by <code>ContextTemplate</code>
     */
    <T, E extends Exception, F extends Exception> T execute(
            ContextTemplate<T> templateMethod, Class<E> tunnel1,
            Class<F> tunnel2) throws E, F, ContextTemplateExecutionException;

    /**
     * Method for executing tasks with parameters in context.
     * 
     * @param templateMethod
     *            to execute
     * @tunnel1 tunneled exception 1 to throw
     * @tunnel2 tunneled exception 2 to throw
     * @tunnel3 tunneled exception 3 to throw
     * @return return value of template method execution
     * @throws ContextTemplateExecutionException
     *             indicating that a checked <code>Exception</code> other than
     *             the tunneled ones was caught while executing
     *             {@link ContextTemplate}.
     * @throws E
     *             if thrown by <code>ContextTemplate</code>
     * @throws F
     *             if thrown by <code>ContextTemplate</code>
     * @throws G
     *             if thrown by <code>ContextTemplate</code>
     */
    public <T, E extends Exception, F extends Exception, G extends Exception> T execute(
            ContextTemplate<T> templateMethod, Class<E> tunnel1,
            Class<F> tunnel2, Class<G> tunnel3) throws E, F, G;
}
