// Stand-in for the framework's org.ifmc.qms.util.EncryptionUtil (not served by any registry): the
// application's encryption settings, and text encryption with them through jasypt and BouncyCastle.
// The key, algorithm and salt are the settings encryption.key, encryption.algorithm and
// encryption.salt (see PropertiesUtil); en/de give the same text as the encryptor the plug-in's
// Activator registers for the encrypted columns, since both use these settings and a fixed salt.
package org.ifmc.qms.util;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.salt.StringFixedSaltGenerator;

public class EncryptionUtil {
	private static StandardPBEStringEncryptor encryptor;

	public static String getK() {
		return PropertiesUtil.getProperty("encryption.key", null);
	}

	public static String getA() {
		return PropertiesUtil.getProperty("encryption.algorithm", null);
	}

	public static String getS() {
		return PropertiesUtil.getProperty("encryption.salt", null);
	}

	public static String en(String value) {
		return encryptor().encrypt(value);
	}

	public static String de(String value) {
		return encryptor().decrypt(value);
	}

	private static synchronized StandardPBEStringEncryptor encryptor() {
		if (encryptor == null) {
			encryptor = new StandardPBEStringEncryptor();
			encryptor.setPassword(getK());
			encryptor.setProvider(new BouncyCastleProvider());
			encryptor.setAlgorithm(getA());
			encryptor.setSaltGenerator(new StringFixedSaltGenerator(getS()));
		}
		return encryptor;
	}
}
