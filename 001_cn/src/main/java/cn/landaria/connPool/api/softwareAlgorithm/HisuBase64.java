/*
 * Base64 coding on top of the library encoder. Only encoding reads flags, and the NO_WRAP bit
 * keeps the text on one line.
 */
package cn.landaria.connPool.api.softwareAlgorithm;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 编解码，flags 取 NO_WRAP(2) 时编码结果不换行，否则每 76 个字符换行
 */
public class HisuBase64 {

	/** 编码结果不加换行 */
	public static final int NO_WRAP = 2;

	/**
	 * Base64 编码，返回编码后的字节
	 */
	public static byte[] encode(byte[] input, int flags) {
		return encodeToString(input, flags).getBytes();
	}

	/**
	 * Base64 编码，返回编码串
	 */
	public static String encodeToString(byte[] input, int flags) {
		String str = Base64.toBase64String(input);
		if ((flags & NO_WRAP) != 0) {
			return str;
		}
		StringBuffer buf = new StringBuffer();
		// Every 76-character slice ends with '\n', the shorter last one included, so 100
		// characters give 76, '\n', 24, '\n'. Empty input gives "".
		for (int i = 0; i < str.length(); i += 76) {
			buf.append(str, i, Math.min(str.length(), i + 76)).append('\n');
		}
		return buf.toString();
	}

	/**
	 * Base64 解码，忽略换行等空白
	 */
	public static byte[] decode(byte[] input, int flags) {
		return Base64.decode(input);
	}
}
