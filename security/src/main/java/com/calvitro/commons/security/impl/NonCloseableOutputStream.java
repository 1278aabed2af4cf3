package com.calvitro.commons.security.impl;

import java.io.OutputStream;

import org.apache.commons.io.output.CloseShieldOutputStream;

/**
 * Output stream whose close leaves the wrapped stream, and so the file channel under it, open.
 */
public class NonCloseableOutputStream extends CloseShieldOutputStream {

	/**
	 * Closing this wrapper leaves the wrapped stream open, so its owner must still close it.
	 */
	public NonCloseableOutputStream(final OutputStream outputStream) {
		super(outputStream);
	}
}
