/*
 * Reads secret keys from the inherited HybrisKeyStore and AES-decrypts them into characters;
 * adding or removing keys is refused. Only getKey does real work, so this store is read-only.
 */
package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.util.ConversionUtil;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Key Store implementation which retrieve the secret key encrypted by provided datablock type encryption algorithm
 *
 */
public class AESBasedKeyStore extends HybrisKeyStore {

	@Override
	public char[] getKey(final String keyAliasName, final String passWordValue) throws HybrisSignatureException {
		final KeyStore.SecretKeyEntry ske = getSecretKey(keyAliasName, passWordValue);
		try {
            // With ECB and NoPadding, doFinal needs input whose length is a multiple of the
            // 16-byte AES block, or it throws IllegalBlockSizeException.
            final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding"); //NOSONAR
            cipher.init(Cipher.DECRYPT_MODE, ske.getSecretKey());
            // The entry's own encoded bytes are the ciphertext, and the same secret key decrypts
            // them.
            final byte[] original = cipher.doFinal(ske.getSecretKey().getEncoded());
            final char[] result = ConversionUtil.getChars(original);
            // The plaintext bytes are zeroed once copied into chars, so only the returned array
            // holds the key.
            Arrays.fill(original, (byte) 0);
            return result;
		} catch (NoSuchAlgorithmException |InvalidKeyException |NoSuchPaddingException |IllegalBlockSizeException |BadPaddingException e) {
			// The checked crypto exceptions are wrapped so that callers handle only
			// HybrisSignatureException.
			throw new HybrisSignatureException("Cannot retrieve secret key: ", e);
		}

	}

	@Override
	public void addKey(final String keyAliasName, final String passWordValue, final String encryptedKeyValue)
			throws HybrisSignatureException {
		// An unchecked exception is thrown, not HybrisSignatureException, so callers through
		// KeyStoreService get a runtime failure.
		throw new UnsupportedOperationException("AES based key store only for read only operations."
				+ "It does not support addKey method.");
	}

	@Override
	public void removeKey(final String aliasName) throws HybrisSignatureException {
		throw new UnsupportedOperationException(
				"AES based key store service only for read only operations."
						+ "It does not support removeKey method.");		
	}

}
