/*
 * Shared string and encoding helpers. Hex text and bytes are converted both ways, padded, split
 * and XORed, and "name=value" fields are read. parseDER, with readLength, finds a DER RSA public
 * key inside a longer hex string. SM2 cipher parts move between SM2ASN1Dto and a DER SEQUENCE. Hex
 * built from the HEX table is upper case.
 */
package cn.landaria.connPool.commons;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Base64;

import cn.landaria.connPool.api.HisuTSSCAPISoft.SM2ASN1Dto;

/**
 * 字符串处理函数组：十六进制与字节互转、补位、异或、按域名取值、DER公钥解析、Base64、SM2密文ASN.1编解码
 */
public class HisuStrFunGrp {

	private static final String HEX = "0123456789ABCDEF";

	/**
	 * 可见十六进制串转为字节，"1A2B" -> {0x1A,0x2B}；奇数长度时末尾补0，非十六进制字符按其低4位取值，不抛异常
	 */
	public static byte[] aschex_to_bcdhex(String aschex) {
		// An odd-length string gets a trailing '0', so "ABC" gives {0xAB, 0xC0}.
		if (aschex.length() % 2 != 0) {
			aschex = aschex + "0";
		}
		byte[] bcd = new byte[aschex.length() / 2];
		for (int i = 0; i < bcd.length; i++) {
			bcd[i] = (byte) ((nibble(aschex.charAt(2 * i)) << 4) | nibble(aschex.charAt(2 * i + 1)));
		}
		return bcd;
	}

	private static int nibble(char c) {
		int v = Character.digit(c, 16);
		// A non-hex character counts by its low four bits, so 'G' (0x47) counts as 7.
		return v >= 0 ? v : c & 0x0F;
	}

	/**
	 * 字节转为大写可见十六进制串
	 */
	public static String bcdhex_to_aschex(byte[] bcd) {
		StringBuffer buf = new StringBuffer(bcd.length * 2);
		for (int i = 0; i < bcd.length; i++) {
			// The mask after the shift removes sign extension. Byte 0xF0 is -16, and (-16 >> 4) &
			// 0x0F is 15, which gives "F0".
			buf.append(HEX.charAt((bcd[i] >> 4) & 0x0F)).append(HEX.charAt(bcd[i] & 0x0F));
		}
		return buf.toString();
	}

	public static byte[] hex2byte(String hex) {
		return aschex_to_bcdhex(hex);
	}

	/**
	 * 按指定长度切分字符串，最后一段可以不足长度
	 */
	public static String[] hexStr2Array(String str, int len) {
		// Ceiling division adds a piece for any remainder, so ("ABCDE", 2) gives {"AB", "CD",
		// "E"}. A len of 0 throws ArithmeticException.
		String[] arr = new String[(str.length() + len - 1) / len];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = str.substring(i * len, Math.min(str.length(), (i + 1) * len));
		}
		return arr;
	}

	/**
	 * 左补指定字符至指定长度，已达到长度的原样返回
	 */
	public static String leftAddSpecChar(String str, String specChar, int len) {
		StringBuffer buf = new StringBuffer();
		// specChar is appended once per missing position, so a specChar of several characters can
		// overshoot len.
		for (int i = str.length(); i < len; i++) {
			buf.append(specChar);
		}
		return buf.append(str).toString();
	}

	public static String leftAddZero(String str, int len) {
		return leftAddSpecChar(str, "0", len);
	}

	/**
	 * 整数左补0至指定长度，paddingInt(2, 1) = "01"
	 */
	public static String paddingInt(int len, int value) {
		return leftAddZero(String.valueOf(value), len);
	}

	/**
	 * 两个等长十六进制串逐位异或，结果为大写十六进制
	 */
	public static String xorOperAscHex(String str1, String str2) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < str1.length(); i++) {
			// The length of str1 drives the loop, so str2 must be at least as long, and both must
			// be hex. A non-hex digit gives -1, and the XOR result then makes charAt throw.
			int v = Character.digit(str1.charAt(i), 16) ^ Character.digit(str2.charAt(i), 16);
			buf.append(HEX.charAt(v));
		}
		return buf.toString();
	}

	/**
	 * 从"域名=值"加分隔符组成的串中取指定域的值，域不存在时返回null
	 * 例：readFldValueFromSpecFldName("MDK_AC=seed;KMU=kmu;", "KMU", ";") = "kmu"
	 */
	public static String readFldValueFromSpecFldName(String str, String fldName, String separator) {
		// Pattern.quote makes the separator literal, so "|" or "." split as written.
		String[] flds = str.split(java.util.regex.Pattern.quote(separator));
		for (int i = 0; i < flds.length; i++) {
			int pos = flds[i].indexOf('=');
			// Only the name is trimmed. The value is everything after the first '=', spaces
			// included, and the first matching field wins.
			if (pos >= 0 && flds[i].substring(0, pos).trim().equals(fldName)) {
				return flds[i].substring(pos + 1);
			}
		}
		return null;
	}

	/**
	 * 解析十六进制串中的DER公钥 SEQUENCE{INTEGER 模数, INTEGER 指数}；
	 * 串首可带加密机响应头，从第一个能解析出公钥的位置开始，公钥之后的部分放入otherStr
	 */
	public static HisuDERDto parseDER(String hexStr) {
		// Tries each byte boundary that starts with tag 30, so a response header of any whole-byte
		// length is skipped.
		for (int pos = 0; pos + 4 <= hexStr.length(); pos += 2) {
			if (!hexStr.startsWith("30", pos)) {
				continue;
			}
			try {
				HisuDERDto dto = new HisuDERDto();
				int[] seq = readLength(hexStr, pos + 2);
				dto.setByteLengthExp(seq[0]);
				dto.setByteLength(seq[1]);
				int p = pos + 2 + seq[0] * 2;
				// For "00" + "3008" + "020300C1D3" + "020103", the scan stops at offset 2. The
				// length 8 gives end = 6 + 16 = 22, the modulus is "00C1D3", the exponent is "03",
				// and the exponent ends exactly at 22.
				int end = p + seq[1] * 2;
				if (!hexStr.startsWith("02", p) || end > hexStr.length()) {
					continue;
				}
				int[] mod = readLength(hexStr, p + 2);
				dto.setModulusLengthExp(mod[0]);
				dto.setModulusLength(mod[1]);
				p = p + 2 + mod[0] * 2;
				dto.setModulus(hexStr.substring(p, p + mod[1] * 2));
				p = p + mod[1] * 2;
				if (!hexStr.startsWith("02", p)) {
					continue;
				}
				int[] exp = readLength(hexStr, p + 2);
				dto.setExponentLength(exp[1]);
				p = p + 2 + exp[0] * 2;
				dto.setExponent(hexStr.substring(p, p + exp[1] * 2));
				// The two integers must fill the sequence exactly; otherwise the scan moves on.
				if (p + exp[1] * 2 != end) {
					continue;
				}
				dto.setPublicKey(hexStr.substring(pos, end));
				dto.setOtherStr(hexStr.substring(end));
				return dto;
			} catch (RuntimeException e) {
				// 此位置不是公钥，继续向后查找
			}
		}
		return null;
	}

	/**
	 * 读DER长度：返回{长度标识所占字节数, 长度值}
	 */
	private static int[] readLength(String hexStr, int pos) {
		// The short form is one byte below 0x80. In the long form, the low 7 bits give the count
		// of length bytes, so "820101" gives {3, 257}. 0x80 parses an empty string and throws,
		// which parseDER catches.
		int first = Integer.parseInt(hexStr.substring(pos, pos + 2), 16);
		if (first < 0x80) {
			return new int[] { 1, first };
		}
		int n = first & 0x7F;
		int len = Integer.parseInt(hexStr.substring(pos + 2, pos + 2 + n * 2), 16);
		return new int[] { n + 1, len };
	}

	/**
	 * 字节转为大写可见十六进制串，同 bcdhex_to_aschex
	 */
	public static String byte2hex(byte[] b) {
		return bcdhex_to_aschex(b);
	}

	/**
	 * 字节转为大写可见十六进制串，同 bcdhex_to_aschex
	 */
	public static String bytes2HexString(byte[] b) {
		return bcdhex_to_aschex(b);
	}

	/**
	 * 是否全为数字 0-9（空串不算）
	 */
	public static boolean isNumeric(String str) {
		// Only the ASCII digits 0-9 pass, so signs, spaces and full-width digits fail.
		if (str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Base64 编码，不换行
	 */
	public static String base64Encode(byte[] data) {
		return Base64.toBase64String(data);
	}

	/**
	 * Base64 解码
	 */
	public static byte[] base64Decode(byte[] data) {
		return Base64.decode(data);
	}

	/**
	 * 右补字符'0'至16的倍数长度，已是倍数的原样返回
	 */
	public static String allRightZreoTo16Multiple(String str) {
		return allRightZreoToMultiple(str, 16);
	}

	/**
	 * 右补字符'0'至32的倍数长度，已是倍数的原样返回
	 */
	public static String allRightZreoTo32Multiple(String str) {
		return allRightZreoToMultiple(str, 32);
	}

	private static String allRightZreoToMultiple(String str, int multiple) {
		StringBuffer buf = new StringBuffer(str);
		// Counts characters, not bytes: 16 hex characters make one 8-byte block. "ABC" gains 13
		// zeros, and "" stays "".
		while (buf.length() % multiple != 0) {
			buf.append('0');
		}
		return buf.toString();
	}

	/**
	 * SM2 密文按 GM/T 0009 编为 DER 十六进制串：SEQUENCE{INTEGER x, INTEGER y, OCTET STRING C3, OCTET STRING C2}；
	 * C1 为 128 位十六进制 X||Y
	 */
	public static String encodeSM2ASN1(String C1, String C2, String C3) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The first 64 hex digits are x and the rest are y. They are read unsigned, so DER adds a
		// 00 byte when the top bit is set.
		v.add(new ASN1Integer(new BigInteger(1, aschex_to_bcdhex(C1.substring(0, 64)))));
		v.add(new ASN1Integer(new BigInteger(1, aschex_to_bcdhex(C1.substring(64)))));
		// C3 goes before C2, the order in which decodeSM2ASN1 reads them back.
		v.add(new DEROctetString(aschex_to_bcdhex(C3)));
		v.add(new DEROctetString(aschex_to_bcdhex(C2)));
		try {
			return bcdhex_to_aschex(new DERSequence(v).getEncoded());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * encodeSM2ASN1 的逆运算：C1 为 128 位十六进制 X||Y，C2、C3 为十六进制
	 */
	public static SM2ASN1Dto decodeSM2ASN1(String hexStr) {
		ASN1Sequence seq = ASN1Sequence.getInstance(aschex_to_bcdhex(hexStr));
		// toString(16) drops leading zeros and writes lower case. Each coordinate is therefore
		// padded back to 64 digits, and C1 is upper-cased below.
		String x = leftAddZero(ASN1Integer.getInstance(seq.getObjectAt(0)).getPositiveValue().toString(16), 64);
		String y = leftAddZero(ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue().toString(16), 64);
		SM2ASN1Dto dto = new SM2ASN1Dto();
		dto.setC1((x + y).toUpperCase());
		dto.setC3(bcdhex_to_aschex(ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets()));
		dto.setC2(bcdhex_to_aschex(ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets()));
		return dto;
	}

	/**
	 * 同leftAddZero：左补0至指定长度
	 */
	public static String LeftAddZero(String str, int len) {
		return leftAddZero(str, len);
	}
}
