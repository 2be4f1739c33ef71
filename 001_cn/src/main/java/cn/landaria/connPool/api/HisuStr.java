/*
 * Static string helpers. The hex conversions and the hex XOR pass to HisuStrFunGrp and follow its
 * rules: upper-case output, and odd-length hex gets a trailing '0'.
 */
package cn.landaria.connPool.api;

import cn.landaria.connPool.commons.HisuStrFunGrp;

/********************************************
					字符串函数：十六进制转换、补位、异或、替换
 ********************************************/

public class HisuStr {

	// 字节转为大写十六进制串
	public static String byte2hex(byte[] b) {
		return HisuStrFunGrp.bcdhex_to_aschex(b);
	}

	// 十六进制串转为字节
	public static byte[] hex2byte(String hex) {
		return HisuStrFunGrp.aschex_to_bcdhex(hex);
	}

	// 右补F至指定长度，已达到长度的原样返回
	public static String RightAddXF(String str, int len) {
		// Appends one 'F' per missing character, so ("123", 6) gives "123FFF".
		StringBuffer buf = new StringBuffer(str);
		while (buf.length() < len) {
			buf.append('F');
		}
		return buf.toString();
	}

	// 两个字节数组的前len字节逐字节异或
	public static byte[] XorOper(byte[] buf1, byte[] buf2, int len) {
		// Both arrays must hold at least len bytes, or the indexing throws
		// ArrayIndexOutOfBoundsException.
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = (byte) (buf1[i] ^ buf2[i]);
		}
		return result;
	}

	public static String XorOperAscHex(String str1, String str2) {
		return HisuStrFunGrp.xorOperAscHex(str1, str2);
	}

	// 将str中所有的oldStr替换为newStr
	public static String replace(String str, String oldStr, String newStr) {
		// String.replace matches oldStr literally, not as a regular expression.
		return str.replace(oldStr, newStr);
	}
}
