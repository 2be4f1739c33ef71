package cn.landaria.connPool.commons;

import java.security.SecureRandom;

/**
 * SM4 密钥
 */
public class SM4EnDecryption {

	/**
	 * 产生 16 字节随机 SM4 密钥
	 */
	public static byte[] generateKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return key;
	}
}
