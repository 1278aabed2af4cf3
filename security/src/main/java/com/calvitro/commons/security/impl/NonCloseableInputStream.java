package com.calvitro.commons.security.impl;

import java.io.InputStream;

import org.apache.commons.io.input.CloseShieldInputStream;

/**
 * Input stream whose close leaves the wrapped stream, and so the file channel under it, open.
 */
public class NonCloseableInputStream extends CloseShieldInputStream {

	/**
	 * Closing this wrapper leaves the wrapped stream open, so its owner must still close it.
	 */
	public NonCloseableInputStream(final InputStream inputStream) {
		super(inputStream);
	}
}
