package com.security.cipher.sm;

import org.bouncycastle.util.encoders.Hex;

/**
 * Stands in for the outside hex helper com.security.cipher.sm.Util, which no registry serves;
 * written from its caller (api.HisuEncPin) on BouncyCastle's Hex.
 */
public class Util {

	public static byte[] hexToByte(String hex) {
		return Hex.decode(hex);
	}

	/** Upper-case hex, two digits per byte. */
	public static String getHexString(byte[] bytes) {
		return Hex.toHexString(bytes).toUpperCase();
	}
}
