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
		if (text.length() < 2) {
			return "ZZ15".getBytes(StandardCharsets.ISO_8859_1);
		}
		String code = text.substring(0, 2);
		String resp = "" + code.charAt(0) + (char) (code.charAt(1) + 1);
		return concat((resp + "00").getBytes(StandardCharsets.ISO_8859_1), HsmStandIn.derive(body, code, 8));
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
