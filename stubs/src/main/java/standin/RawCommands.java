package standin;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in answers to raw HSM commands (no appID, a 2-char command code then its fields): the
 * response code (the command's second letter moved on by one, as "5F" gives "5G"), "00", and data
 * computed from the request in the layout the calling class cuts up.
 */
class RawCommands {

	static byte[] reply(byte[] body, int port) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (port == 28888 && text.matches("(?s)(371|331)[0-9]{6}.*")) {
			return card(body, text);
		}
		if (text.length() < 2) {
			return "ZZ15".getBytes(StandardCharsets.ISO_8859_1);
		}
		String code = text.substring(0, 2);
		String resp = "" + code.charAt(0) + (char) (code.charAt(1) + 1);
		return concat((resp + "00").getBytes(StandardCharsets.ISO_8859_1), HsmStandIn.derive(body, code, 8));
	}

	/**
	 * Card commands of HisuCommWithHsmForSZT on port 28888: "371" or "331", a 2-digit key index, a
	 * 4-digit byte count, then the data. 371 signs the data (a DigestInfo) with the stand-in's RSA
	 * key, PKCS#1 type 1; 331 decrypts it with that key; where that fails (no cipher of that key,
	 * data too long) the result is 16 bytes computed from the request. The reply is the response
	 * code, "00", the result's byte count (4 digits for 371, 5 for 331: the callers skip 8 and 9
	 * bytes) and the result.
	 */
	static byte[] card(byte[] body, String text) {
		int n = Math.min(Integer.parseInt(text.substring(5, 9)), body.length - 9);
		byte[] data = new byte[n];
		System.arraycopy(body, 9, data, 0, n);
		boolean sign = text.startsWith("371");
		byte[] out;
		try {
			javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(sign ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
					HsmStandIn.RSA.getPrivate());
			out = rsa.doFinal(data);
		} catch (java.security.GeneralSecurityException e) {
			out = HsmStandIn.derive(body, text.substring(0, 3), 16);
		}
		String head = sign ? "3800" + String.format("%04d", out.length) : "3400" + String.format("%05d", out.length);
		return concat(head.getBytes(StandardCharsets.ISO_8859_1), out);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static String hex(byte[] b) {
		return Hex.toHexString(b).toUpperCase();
	}
}
