package dealType.util.common;

import org.bouncycastle.util.encoders.Hex;

/**
 * Stands in for the outside class dealType.util.common.StringUtil, which no registry serves.
 * Written from its callers (api.tssc.HisuTSSCAPI, api.HisuTSSCAPISoft.HisuTSSCAPISoft): hex text
 * to bytes and back.
 */
public class StringUtil {

	/** Hex text (either case) to bytes. */
	public static byte[] hexStr2Bytes(String hex) {
		return Hex.decode(hex);
	}

	/** Bytes to upper-case hex text. */
	public static String byte2HexStr(byte[] b) {
		return Hex.toHexString(b).toUpperCase();
	}
}
