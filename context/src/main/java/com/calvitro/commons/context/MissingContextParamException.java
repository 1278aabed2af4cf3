package com.calvitro.commons.context;

/**
 * {@link Exception} thrown when required context parameter is missing in
 * {@link ServletRequest}. Web service should respond with
 * {@value HttpServletResponse#SC_PRECONDITION_FAILED} to inform client about
 * missing context parameter.
 */
public class MissingContextParamException extends Exception {

	private static final long serialVersionUID = -2329419755136622526L;

	private final String parameter;

	/**
	 * Constructor for exception
	 * 
	 * @param parameter
	 *            name of missing context parameter
	 */
    public MissingContextParamException(final String parameter) {
		// A null cause means this exception is the root failure.
		this(parameter, null);
	}

	/**
	 * Constructor for exception
	 * 
     * @param parameter
	 *            name of missing context parameter
	 * @param cause
	 *            {@link Throwable} that caused this {@link Exception} to be
	 *            thrown.
	 */
    public MissingContextParamException(final String parameter,
			final Throwable cause) {
		// The message embeds the name, so a null parameter reads "Missing context parameter
		// 'null'." ContextInitFilter sends this message as the 412 response text.
		super("Missing context parameter '" + parameter + "'.", cause);
        this.parameter = parameter;
		
	}

	/**
	 * Getter for missing context parameter name.
	 * 
     * @return name of missing context parameter
	 */
    public String getParameterName() {
		return parameter;
	}
}
