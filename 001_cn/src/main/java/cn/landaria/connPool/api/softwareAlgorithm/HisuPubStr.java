/*
 * Static helpers for the software algorithms. Three of them pass straight to HisuStrFunGrp.
 * FillPkcs1 and FillPkcs15 both build a 128-byte PKCS#1 type 02 block in fillType2Block;
 * FillPkcs15 first wraps the key in DER.
 */
package cn.landaria.connPool.api.softwareAlgorithm;

import java.security.SecureRandom;

import cn.landaria.connPool.commons.HisuStrFunGrp;

/**
 * 软算法公共字符串函数：十六进制转换、异或、数字检查、PKCS#1 v1.5 填充
 */
public class HisuPubStr {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * PKCS#1 填充块字节数，与 HisuRSAFunGrp.HisuEncryptPKCS1Data 的 1024 位公钥一致
	 */
	private static final int LEN_OF_PKCS1_BLOCK = 128;

	public static byte[] aschex_to_bcdhex(String aschex) {
		return HisuStrFunGrp.aschex_to_bcdhex(aschex);
	}

	public static String XorOperAscHex(String str1, String str2) {
		return HisuStrFunGrp.xorOperAscHex(str1, str2);
	}

	public static boolean isNumeric(String str) {
		return HisuStrFunGrp.isNumeric(str);
	}

	/**
	 * PKCS#1 v1.5 加密块（块类型02）：00 02 ‖ 非零随机填充 ‖ 00 ‖ 密钥，共128字节，
	 * 返回大写十六进制；密钥不是十六进制或过长时返回null
	 */
	public static String FillPkcs1(String hexKey) {
		return fillType2Block(hexKey);
	}

	/**
	 * 同 FillPkcs1，但密钥先按 DER 编码为 SEQUENCE{OCTET STRING 密钥} 再填充
	 */
	public static String FillPkcs15(String hexKey) {
		// Limiting the key to 125 bytes keeps both DER lengths in one-byte short form. A 16-byte
		// key gives "3012" + "0410" + key, 20 bytes in all.
		if (hexKey == null || hexKey.length() % 2 != 0 || hexKey.length() / 2 > 0x7F - 2) {
			return null;
		}
		String octets = "04" + HisuStrFunGrp.leftAddZero(Integer.toHexString(hexKey.length() / 2), 2) + hexKey;
		return fillType2Block("30" + HisuStrFunGrp.leftAddZero(Integer.toHexString(octets.length() / 2), 2) + octets);
	}

	private static String fillType2Block(String hexData) {
		if (hexData == null || hexData.length() % 2 != 0 || !hexData.matches("[0-9A-Fa-f]*")) {
			return null;
		}
		// 128 bytes minus the 00 02 head and the 00 separator. A 16-byte key leaves 109 padding
		// bytes; fewer than 8 give null.
		int lenOfPad = LEN_OF_PKCS1_BLOCK - 3 - hexData.length() / 2;
		if (lenOfPad < 8) {
			return null;
		}
		byte[] pad = new byte[lenOfPad];
		for (int i = 0; i < pad.length; i++) {
			// Zero bytes are redrawn, because the first 00 after the padding marks where the key
			// begins.
			do {
				pad[i] = (byte) RANDOM.nextInt(256);
			} while (pad[i] == 0);
		}
		return ("0002" + HisuStrFunGrp.bcdhex_to_aschex(pad) + "00" + hexData).toUpperCase();
	}
}
