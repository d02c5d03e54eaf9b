/*
 * Loads the key once and caches it in memory after the first getKey call; the method is
 * synchronized so that concurrent first calls do not each create a different key.
 */
package com.evlerix.qtest.automation.security;

import com.evlerix.qtest.automation.util.SystemEnvironment;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import org.apache.commons.io.FileUtils;

/**
 * The agent's secret key: 16 random bytes, made on first use and kept in the config folder.
 */
public class CipherProvider {

	private static final int KEY_LENGTH = 16;

	private final File keyFile;
	private byte[] key;

	public CipherProvider(SystemEnvironment systemEnvironment) {
		this.keyFile = systemEnvironment.getCipherKeyFile();
	}

	public synchronized byte[] getKey() {
		if (key == null) {
			try {
				// A file of any other length is ignored and overwritten with a new key, after
				// which text encrypted under the old key can no longer be decrypted.
				if (keyFile.isFile() && keyFile.length() == KEY_LENGTH) {
					key = FileUtils.readFileToByteArray(keyFile);
				} else {
					key = new byte[KEY_LENGTH];
					new SecureRandom().nextBytes(key);
					FileUtils.writeByteArrayToFile(keyFile, key);
				}
			} catch (IOException e) {
				// I/O errors become an unchecked exception, so encrypt and decrypt callers see an
				// IllegalStateException rather than an IOException.
				throw new IllegalStateException("Could not read or create the key file " + keyFile.getAbsolutePath(), e);
			}
		}
		return key;
	}
}
