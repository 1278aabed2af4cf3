package com.calvitro.commons.security.util;

import com.google.common.base.Preconditions;
import com.calvitro.commons.security.HybrisSignature;
import com.calvitro.commons.security.HybrisSignatureException;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;

/**
 * Utility class related to hybris signature.
 *
 */
public final class HybrisSignatureUtil {

	private HybrisSignatureUtil() {
		// Utility class with private constructor
	}

	/**
	 * Get hex string from the given string by generating an hmac-256 signature with the given key.
	 *
	 * @param key
	 *            the key char array
	 * @param data
	 *            the string to sign
	 * @return the hex string
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String encode(final char[] key, final String data) throws NoSuchAlgorithmException, InvalidKeyException {
		return encode(key, data.toCharArray());
	}

	/**
	 * Both key and data go through ConversionUtil.getBytes, so they are UTF-16 encoded before the
	 * MAC; changing the charset changes every signature.
	 */
	private static String encode(final char[] key, final char[] data) throws NoSuchAlgorithmException, InvalidKeyException {
		final byte[] byteKey = ConversionUtil.getBytes(key);
		final byte[] byteData = ConversionUtil.getBytes(data);
		final Mac sha256HMAC = Mac.getInstance("HmacSHA256");
		final SecretKeySpec secretKey = new SecretKeySpec(byteKey, "HmacSHA256");
		sha256HMAC.init(secretKey);
		final String result = Hex.encodeHexString(sha256HMAC.doFinal(byteData));
		// The temporary byte copies are zeroed once the MAC is computed.
		Arrays.fill(byteKey, (byte) 0);
		Arrays.fill(byteData, (byte) 0);
		return result;
	}

	/**
	 * Sign the hybris signature with the given key.
	 *
	 * @param key
	 *            the key char array
	 * @param hybrisSignature
	 *            the hybrisSignature object
	 * @return the signature
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws HybrisSignatureException
	 */
	public static String sign(final char[] key, final HybrisSignature hybrisSignature)
	        throws NoSuchAlgorithmException, InvalidKeyException, HybrisSignatureException {
		// The signing key is the key followed by the signature's URI, so the same message under
		// another URI signs differently.
		final char[] combinedKey = ArrayUtils.addAll(key, hybrisSignature.getURI().toCharArray());
		final String result = encode(combinedKey, hybrisSignature.toString());
		// The combined copy is overwritten with spaces after use; the caller's key array is not
		// touched.
		Arrays.fill(combinedKey, ' ');
		return result;
	}

	/**
	 * Signs hybris signature with tenant and password. To create signing key<br>
	 * key = encode(tenant, password) + URI
	 *
	 * @param tenantId
	 * @param key
	 * @param hybrisSignature
	 * @return signature
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String signWithTenant(final String tenantId, final char[] key, final HybrisSignature hybrisSignature)
	        throws NoSuchAlgorithmException, InvalidKeyException, HybrisSignatureException {
		// Derived key: the hex HMAC of the key under the tenant id (64 hex chars), followed by the
		// URI. Tenant and key swap roles here: the tenant id is the HMAC key.
		final char[] combinedKey = ArrayUtils.addAll(
		        encode(tenantId.toCharArray(), key).toCharArray(), hybrisSignature.getURI().toCharArray());
		final String result = encode(combinedKey, hybrisSignature.toString());
		Arrays.fill(combinedKey, ' ');
		return result;
	}

	/**
	 * Verifies the signature whether the given signature object is valid or not with the given key.
	 *
	 * @param tenantId
	 *            the string tenantId
	 * @param key
	 *            the key char array
	 * @param receivedSignature
	 *            the signature in request
	 * @param signature
	 *            the signature object
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws HybrisSignatureException
	 */
	public static void verifyRequest(final String tenantId, final char[] key, final String receivedSignature,
	        final HybrisSignature signature) throws InvalidKeyException, NoSuchAlgorithmException, HybrisSignatureException {
		assertParameters(key, signature, receivedSignature);
		// Checked after the other parameters, so a missing signature is reported before a missing
		// tenant.
		Preconditions.checkArgument(tenantId != null, "Tenant is null. Cannot verify.");
		final String calculated = signWithTenant(tenantId, key, signature);
		assertSignatures(calculated, receivedSignature);
	}

	/**
	 * Verifies the signature whether the given signature object is valid or not with the given key.
	 *
	 * @param key
	 *            the key char array
	 * @param receivedSignature
	 *            the signature in request
	 * @param signature
	 *            the signature object
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws HybrisSignatureException
	 */
	public static void verifyResponse(final char[] key, final String receivedSignature, final HybrisSignature signature)
	        throws InvalidKeyException, NoSuchAlgorithmException, HybrisSignatureException {
		assertParameters(key, signature, receivedSignature);
		final String calculated = sign(key, signature);
		assertSignatures(calculated, receivedSignature);
	}

	private static void assertSignatures(final String calculated, final String receivedSignature)
	        throws HybrisSignatureException {
		// MessageDigest.isEqual compares in time that does not depend on where the bytes differ.
		if (calculated == null || !MessageDigest.isEqual(receivedSignature.getBytes(Charset.forName("UTF-8")),
		        calculated.getBytes(Charset.forName("UTF-8")))) {
			throw new HybrisSignatureException("Signatures are not matching");
		}
	}

	private static void assertParameters(final char[] key, final HybrisSignature signature, final String receivedSignature)
	        throws HybrisSignatureException {
		Preconditions.checkArgument(key != null, "Key is null. Cannot verify.");
		Preconditions.checkArgument(signature != null, "HybrisSignature is null. Cannot verify.");
		// A missing signature gets the checked signature exception, while null key or signature
		// object get IllegalArgumentException.
		if (receivedSignature == null) {
			throw new HybrisSignatureException("Http message is not signed");
		}
	}

}
