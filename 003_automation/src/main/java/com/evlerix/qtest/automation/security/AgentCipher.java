/*
 * encrypt draws a fresh 16-byte IV for each call, runs AES in CBC mode with PKCS7 padding under
 * the key from CipherProvider, and base64-encodes the IV followed by the cipher text; decrypt
 * reverses these steps. Both go through process, which builds a new cipher on each call, so an
 * instance keeps no cipher state between calls.
 */
package com.evlerix.qtest.automation.security;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;

/**
 * Encrypts secrets kept in the agent's database (AES/CBC with PKCS7 padding). The text is the
 * base64 of a random IV followed by the cipher text.
 */
public class AgentCipher {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * The AES block size in bytes, which is also the IV length.
	 */
	private static final int BLOCK = 16;

	private final CipherProvider cipherProvider;
	private final SecureRandom random = new SecureRandom();

	public AgentCipher(CipherProvider cipherProvider) {
		this.cipherProvider = cipherProvider;
	}

	public String encrypt(String plainText) throws InvalidCipherTextException {
		byte[] iv = new byte[BLOCK];
		// A new random IV on each call makes the same plain text encrypt to different text each
		// time.
		random.nextBytes(iv);
		byte[] encrypted = process(true, iv, plainText.getBytes(UTF8));
		// A 5-byte plain text pads to one 16-byte block, so 32 bytes are encoded, giving 44 base64
		// characters.
		return Base64.toBase64String(Arrays.concatenate(iv, encrypted));
	}

	public String decrypt(String cipherText) throws InvalidCipherTextException {
		byte[] data;
		try {
			data = Base64.decode(cipherText);
		} catch (RuntimeException e) {
			// Base64 errors are rethrown as InvalidCipherTextException, so callers handle a single
			// exception type.
			throw new InvalidCipherTextException("The text is not base64.", e);
		}
		// At least the IV plus one block is needed, since padding makes every cipher text one
		// block or longer.
		if (data.length < 2 * BLOCK) {
			throw new InvalidCipherTextException("The text is too short.");
		}
		// The first 16 bytes are the IV and the rest is the cipher text.
		return new String(process(false, Arrays.copyOf(data, BLOCK), Arrays.copyOfRange(data, BLOCK, data.length)), UTF8);
	}

	private byte[] process(boolean encrypt, byte[] iv, byte[] input) throws InvalidCipherTextException {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(cipherProvider.getKey()), iv));
		// getOutputSize gives an upper bound; decryption removes the padding and yields fewer
		// bytes, so the output is cut to the length actually written.
		byte[] output = new byte[cipher.getOutputSize(input.length)];
		int length = cipher.processBytes(input, 0, input.length, output, 0);
		// doFinal adds or strips the padding and throws InvalidCipherTextException when the
		// padding does not check out, for example under a different key.
		length += cipher.doFinal(output, length);
		return Arrays.copyOf(output, length);
	}
}
