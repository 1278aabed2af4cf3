package com.calvitro.commons.security.util;

import com.calvitro.commons.security.HybrisSignatureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * KeyStore Util class.
 */

public final class KeyStoreUtil {

	private KeyStoreUtil() {
		// Utility class with private constructor
	}

	/**
	 * Creates password protection instance from given String password.
	 *
	 * @param password
	 * @return password protections as {@link KeyStore.ProtectionParameter}
	 */
	public static KeyStore.ProtectionParameter password(final String password) {
		// A null password throws a NullPointerException here.
		return new KeyStore.PasswordProtection(password.toCharArray());
	}

	/**
	 * Gets Password Based Encryption key specification.
	 *
	 * @param secretKey
	 * @return secret key specification
	 * @throws HybrisSignatureException
	 * @throws InvalidKeySpecException
	 */
	public static PBEKeySpec getKeySpec(final SecretKey secretKey) throws HybrisSignatureException, InvalidKeySpecException {
		// Converts a key from the PBE factory back into its spec, exposing the password characters
		// it was built from.
		return (PBEKeySpec) getFactory().getKeySpec(secretKey, PBEKeySpec.class);
	}

	/**
	 * Get PBE Secret Key Factory.
	 *
	 * @return secret key factory
	 * @throws HybrisSignatureException
	 */
	private static SecretKeyFactory getFactory() throws HybrisSignatureException {
		SecretKeyFactory factory;
		try {
			// The algorithm name "PBE" must be supported by an installed provider; if not, the
			// error is wrapped in HybrisSignatureException.
			factory = SecretKeyFactory.getInstance("PBE");
		} catch (final NoSuchAlgorithmException e) {
			throw new HybrisSignatureException("Exception occurred while tyring to get secret factory.", e);
		}
		if (factory == null) {
			throw new HybrisSignatureException("Cannot continue operation factory is null for secret key instance:PBE");
		}
		return factory;
	}

	/**
	 * Generates secret key from given String {@code key}.
	 *
	 * @param key
	 * @return secret key
	 * @throws InvalidKeySpecException
	 * @throws HybrisSignatureException
	 */
	public static SecretKey generateSecret(final String key) throws InvalidKeySpecException, HybrisSignatureException {
		// No salt or iteration count is given, so the key only wraps the password characters for
		// keystore storage.
		return getFactory().generateSecret(new PBEKeySpec(key.toCharArray()));
	}

	/**
	 * @param password
	 * @return PasswordProtection
	 */
	public static KeyStore.PasswordProtection passwordProtection(final String password) {
		// Same result as password(); this variant returns the concrete PasswordProtection type.
		return new KeyStore.PasswordProtection(password.toCharArray());
	}

	/**
	 * @param generatedSecret
	 * @return secret key entry
	 */
	public static KeyStore.SecretKeyEntry generateSecretEntry(final SecretKey generatedSecret) {
		return new KeyStore.SecretKeyEntry(generatedSecret);

	}

	/**
	 * @param pathToKeyStore
	 * @return output stream associated with path to keystore
	 * @throws FileNotFoundException
	 */
	public static OutputStream output(final String pathToKeyStore) throws FileNotFoundException {
		// Creates or truncates the file at the path; the caller must close the stream.
		return new FileOutputStream(pathToKeyStore);
	}

	/**
	 * Checks if file exists in given path.
	 *
	 * @param pathToKeyStore
	 * @return boolean
	 */
	public static boolean keyStoreExists(final String pathToKeyStore) {
		final File file = new File(pathToKeyStore);
		// False for directories, unreadable files and empty files (a file lock leaves one behind),
		// so a true result still does not mean the content is a valid keystore.
		return file.exists() && file.isFile() && file.canRead() && file.length() > 0;
	}

	/**
	 * @param pathToKeyStore
	 * @return InputStream from given path
	 * @throws FileNotFoundException
	 */
	public static InputStream inputStream(final String pathToKeyStore) throws FileNotFoundException {
		// The caller owns and must close the returned stream.
		return new FileInputStream(pathToKeyStore);
	}

}
