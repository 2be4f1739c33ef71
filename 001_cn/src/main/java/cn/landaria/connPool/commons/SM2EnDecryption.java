/*
 * Hex-facing SM2 pair over SM2.SM2Utils in C1C3C2 order. encrypt removes the 04 point prefix from
 * its hex output, and decrypt puts that byte back before decrypting.
 */
package cn.landaria.connPool.commons;

import cn.landaria.connPool.SM2.SM2Utils;

/**
 * SM2 加解密，密文为十六进制串 C1‖C3‖C2，C1 不带前缀04
 */
public class SM2EnDecryption {

	/**
	 * 公钥加密，publicKey 为 04‖X‖Y 或 X‖Y，返回大写十六进制密文（去掉C1的前缀04）
	 */
	public static String encrypt(byte[] publicKey, byte[] data) throws Exception {
		// substring(2) drops the two hex digits "04". 5 data bytes give 2 × (64 + 32 + 5) = 202
		// hex characters.
		return HisuStrFunGrp.bcdhex_to_aschex(SM2Utils.encrypt(publicKey, data)).substring(2);
	}

	/**
	 * 私钥解密 encrypt 的结果
	 */
	public static byte[] decrypt(byte[] privateKey, byte[] encryptedData) throws Exception {
		byte[] withPrefix = new byte[encryptedData.length + 1];
		withPrefix[0] = 0x04;
		System.arraycopy(encryptedData, 0, withPrefix, 1, encryptedData.length);
		return SM2Utils.decrypt(privateKey, withPrefix);
	}
}
