package com.calvitro.commons.configuration;

/**
 * <p>Thrown to indicate a non-existent property when not providing a
 * default value.</p>
 */
public class PropertyNotFoundException
    extends Exception
{
    /**
     * Fixed so serialized instances keep matching this class.
     */
    private static final long serialVersionUID =
            141308436501523201L;
    /**
     * The missing key, kept apart from the message so callers can read it without parsing.
     */
    private final String key;

    /**
     * Creates a new instance with the specified key.
     *
     * @param key the key that hasn't been found
     */
    public PropertyNotFoundException(final String key)
    {
      this(key, null);
    }
    /**
     * Creates a new instance with the specified key and the source (cause) of
     * the error.
     *
     * @param key the key that hasn't been found
     * @param cause source (cause) of the error
     */
    public PropertyNotFoundException(final String key, final Throwable cause)
    {
        // A null key gives the message "No property 'null' could be found."
        super("No property '" + key + "' could be found.", cause);
        this.key = key;
    }

    /**
     * Returns the missing property key.
     *
     * @return the missing property key
     */
    public String getKey()
    {
        return this.key;
    }
}
