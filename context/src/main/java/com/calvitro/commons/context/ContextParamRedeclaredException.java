package com.calvitro.commons.context;

/**
 * {@link RuntimeException} thrown by context that parameter was already present
 * in context with different value.
 */
public class ContextParamRedeclaredException extends RuntimeException {

	private static final long serialVersionUID = -7054155841233430661L;

	private final String parameterKey;
	private final Object previousValue;
	private final Object newValue;

	/**
	 * Keeps both values so a handler can see the conflict. The message formats them with %s, so a
	 * null key or value prints as "null" and does not fail.
	 */
	public ContextParamRedeclaredException(String parameterKey,
			Object previousValue, Object newValue) {
		super(String.format(
				"Tried to redeclare context parameter '%s' value '%s' with '%s'.",
				parameterKey, previousValue, newValue));
		this.parameterKey = parameterKey;
		this.previousValue = previousValue;
		this.newValue = newValue;
	}

	/**
	 * Getter for new value
	 * 
	 * @return the newValue
	 */
	public Object getNewValue() {
		return newValue;
	}

	/**
	 * Getter for parameter key string.
	 * 
	 * @return the parameterKey
	 */
	public String getParameterKey() {
		return parameterKey;
	}

	/**
	 * Getter for previous value
	 * 
	 * @return the previousValue
	 */
	public Object getPreviousValue() {
		return previousValue;
	}
}
