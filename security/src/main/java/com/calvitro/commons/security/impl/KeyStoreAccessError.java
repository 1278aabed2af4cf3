package com.calvitro.commons.security.impl;

/**
 * Error to report an exceptional situation when dealing with key store.
 */
public class KeyStoreAccessError extends RuntimeException
{
    private static final long serialVersionUID = -2417022696451602976L;

    /**
     * Create new error.
     *
     * @param msg cause message
     * @param cause original error that has started the chain
     */
    public KeyStoreAccessError(String msg, Throwable cause)
    {
        // Unchecked, so it passes through methods that declare only HybrisSignatureException.
        super(msg, cause);
    }
}
