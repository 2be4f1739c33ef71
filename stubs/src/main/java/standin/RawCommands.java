package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in answers to raw HSM commands (no appID, a 2-char command code then its fields): the
 * response code (the command's second letter moved on by one, as "5F" gives "5G"), "00", and data
 * computed from the request in the layout the calling class cuts up. A request whose fields it
 * cannot read gets the error code 15; an RSA decryption or verification that fails gets 01.
 * Symmetric results are digests of the request (no keys are kept); RSA work is real, with the key
 * pair the request carries or the pair the stand-in made at start.
 */
class RawCommands {

	static final String MALFORMED = "15";
	static final String FAILED = "01";

	static byte[] reply(byte[] body, int port) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (text.length() < 2) {
			return ("ZZ" + MALFORMED).getBytes(StandardCharsets.ISO_8859_1);
		}
		// the card commands of port 28888 (371, 331) take three characters: dispatch them here
		if (port == 28888 && text.matches("(?s)(371|331)[0-9]{6}.*")) {
			return card(body, text);
		}
		String code = text.substring(0, 2);
		String resp = "" + code.charAt(0) + (char) (code.charAt(1) + 1);
		String err = "00";
		byte[] data;
		try {
			data = answer(code, body, text);
		} catch (GeneralSecurityException e) {
			err = FAILED;
			data = new byte[0];
		} catch (RuntimeException e) {
			err = MALFORMED;
			data = new byte[0];
		}
		return concat((resp + err).getBytes(StandardCharsets.ISO_8859_1), data);
	}

	/** The data after code and "00"; throws on a malformed request. */
	static byte[] answer(String code, byte[] body, String text) throws GeneralSecurityException {
		switch (code) {
		case "F4": { // mode(2) index(4) times(2) derive data, session mode(2) data, pad(2), len(4 hex) data
			int s = dataStart(text, text.length(), 4, 16, false, "[0-9]{2}", 2);
			byte[] out = cipher(body, 4, s - 6, s, text.length(), text.substring(s - 6, s - 4));
			return concat(ascii(lead(Integer.toHexString(out.length), 4)), out);
		}
		case "F5": { // ... mac mode(1) pad(2) 16 zeros len(4 hex) data: "08" and the MAC as text
			dataStart(text, text.length(), 4, 16, false, "[0-9]{2}0{16}", 18);
			return ascii("08" + hex(HsmStandIn.derive(Arrays.copyOfRange(body, 2, text.length()), "F5", 8)));
		}
		case "W0": { // ... K+3 hex ... iv(16) len(4 hex) data macLenId(1): the MAC, 4 raw bytes
			keyIndex(text, 4);
			dataStart(text, text.length() - 1, 4, 16, true, "[0-9][0-9A-F]{16}", 17);
			return HsmStandIn.derive(Arrays.copyOfRange(body, 2, body.length), "W0", 4);
		}
		case "W2": { // mode scheme keyType(3) K+3 hex times data session [factor] pad len(3) data
			keyIndex(text, 7);
			int s = dataStart(text, text.length(), 3, 10, true, "[0-9]", 1);
			byte[] out = cipher(body, 7, s - 4, s, text.length(), text.substring(s - 4, s - 3));
			return concat(ascii(lead(String.valueOf(out.length), 3)), out);
		}
		case "WD": { // mode scheme keyType(3) K+3 hex ... IV(32) len(3) data macId(1): 16-char MAC
			keyIndex(text, 7);
			dataStart(text, text.length() - 1, 3, 10, true, "[0-9][0-9A-F]{32}", 33);
			return ascii(hex(HsmStandIn.derive(Arrays.copyOfRange(body, 2, body.length), "WD", 8)));
		}
		case "WG": { // mode '0' K+3 hex, raw derive data, ATC, [len data gap], ARQC [ARC]: ARPC
			require(text.charAt(3) == '0' && body.length >= 18, "WG fields");
			keyIndex(text, 4);
			return HsmStandIn.derive(Arrays.copyOfRange(body, 2, body.length), "WG", 8);
		}
		case "B3": { // enc(2) mac(2) index(4) ... IV(16), all digits or hex: key length, key and MAC as text
			require(text.substring(2).matches("[0-9]{8}[0-9A-Fa-f]*0{16}"), "B3 fields");
			return ascii("0016" + hex(HsmStandIn.derive(body, "B3 key", 16))
					+ hex(HsmStandIn.derive(body, "B3 mac", 4)));
		}
		case "5F": { // index(4) key times(2) sion enDeid(1) len(4) data: len(4) and the result
			int s = dataStart(text, text.length(), 4, 10, false, "[0-9]", 1);
			int n = (text.length() - s + 7) / 8 * 8;
			require(n > 0, "5F data");
			return concat(ascii(lead(String.valueOf(n), 4)), HsmStandIn.derive(body, "5F", n));
		}
		case "EI":
			return genRsa(body, text);
		case "3A":
		case "3B":
		case "EW":
		case "EY":
			return rsa(code, body, text);
		case "D3": { // alg(2) ... pad(2) len(4) data [IV(16) for alg 01-03]: len(4) and the cipher
			int end = text.substring(2, 4).matches("0[123]") ? text.length() - 16 : text.length();
			int s = dataStart(text, end, 4, 10, false, "[0-9]{2}", 2);
			return withLen(HsmStandIn.derive(body, "D3", (end - s + 7) / 8 * 8), 4);
		}
		case "E0": { // block(1) encrypt/decrypt flag(1) ... len(3) data: len(3) and the result
			require(text.substring(2, 4).matches("[0-3][01]"), "E0 flag");
			int s = dataStart(text, text.length(), 3, 10, false, "", 0);
			return withLen(HsmStandIn.derive(body, "E0", (text.length() - s + 7) / 8 * 8), 3);
		}
		default:
			return HsmStandIn.derive(body, code, 8);
		}
	}

	/** EI: use(1) modulus bits(4) model(2) [len(4) exponent] [K index label]: DER PK, len(4), PKCS#8 VK. */
	static byte[] genRsa(byte[] body, String text) throws GeneralSecurityException {
		int bits = Integer.parseInt(text.substring(3, 7));
		require(bits >= 512 && bits <= 4096 && bits % 8 == 0, "modulus length");
		BigInteger e = RSAKeyGenParameterSpec.F4;
		if (text.length() > 13 && text.substring(9, 13).matches("[0-9]{4}")) {
			int n = Integer.parseInt(text.substring(9, 13));
			e = new BigInteger(1, Arrays.copyOfRange(body, 13, 13 + n));
		}
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(new RSAKeyGenParameterSpec(bits, e));
		KeyPair pair = g.generateKeyPair();
		byte[] vk = pair.getPrivate().getEncoded();
		return concat(concat(derPk((RSAPublicKey) pair.getPublic()), ascii(lead(String.valueOf(vk.length), 4))), vk);
	}

	/**
	 * 3A encrypt, 3B decrypt, EW sign, EY verify. Fields: [hash(2)] alg(2) fill(2) [OAEP fields],
	 * EY: sigLen(4) sig sep; len(4) data sep, then [K] index: "99"/"9999" carry the key (3A/EY the
	 * DER public key, 3B/EW len(4) and a PKCS#8 private key), any other index names the stand-in's pair.
	 */
	static byte[] rsa(String code, byte[] body, String text) throws GeneralSecurityException {
		boolean withHash = code.startsWith("E");
		int p = withHash ? 8 : 6;
		String fill = text.substring(p - 2, p);
		if (fill.equals("02") && !code.equals("EY")) { // MGF(2) MGF hash(2) param len(2) param sep(1)
			p += 6 + Integer.parseInt(text.substring(p + 4, p + 6)) + 1;
		}
		byte[] sig = null;
		if (code.equals("EY")) {
			int n = Integer.parseInt(text.substring(p, p + 4));
			sig = Arrays.copyOfRange(body, p + 4, p + 4 + n);
			p += 4 + n + 1;
		}
		int n = Integer.parseInt(text.substring(p, p + 4));
		byte[] data = Arrays.copyOfRange(body, p + 4, p + 4 + n);
		p += 4 + n + 1;
		boolean k = text.charAt(p) == 'K';
		if (k) {
			p++;
		}
		String index = text.startsWith("9999", p) ? "9999" : text.substring(p, p + (k ? 4 : 2));
		p += index.length();
		boolean inline = index.equals("99") || index.equals("9999");
		boolean publicKey = code.equals("3A") || code.equals("EY");
		PublicKey pk = HsmStandIn.RSA.getPublic();
		PrivateKey vk = HsmStandIn.RSA.getPrivate();
		if (inline && publicKey) {
			org.bouncycastle.asn1.pkcs.RSAPublicKey der = org.bouncycastle.asn1.pkcs.RSAPublicKey
					.getInstance(Arrays.copyOfRange(body, p, body.length));
			pk = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(der.getModulus(), der.getPublicExponent()));
		} else if (inline) {
			int len = Integer.parseInt(text.substring(p, p + 4));
			vk = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Arrays.copyOfRange(body, p + 4, p + 4 + len)));
		}
		if (code.startsWith("3")) {
			Cipher c = Cipher.getInstance(fill.equals("00") ? "RSA/ECB/NoPadding"
					: fill.equals("02") ? "RSA/ECB/OAEPPadding" : "RSA/ECB/PKCS1Padding");
			if (publicKey) {
				c.init(Cipher.ENCRYPT_MODE, pk);
			} else {
				c.init(Cipher.DECRYPT_MODE, vk);
			}
			return withLen(c.doFinal(data), 4);
		}
		Signature s = Signature.getInstance(text.startsWith("01", 2) ? "SHA1withRSA" : "SHA256withRSA");
		if (code.equals("EW")) {
			s.initSign(vk);
			s.update(data);
			return withLen(s.sign(), 4);
		}
		s.initVerify(pk);
		s.update(data);
		if (!s.verify(sig)) {
			throw new GeneralSecurityException("signature does not verify");
		}
		return new byte[0];
	}

	/**
	 * Where the data starts: the length field of {@code digits} in {@code radix}, with {@code k}
	 * characters of the pattern {@code before} ahead of it, counts the data up to {@code end} (in
	 * characters, or in bytes of hex text when {@code half}). The shortest data that fits wins, since
	 * the derivation data further ahead is full of digits.
	 */
	static int dataStart(String text, int end, int digits, int radix, boolean half, String before, int k) {
		for (int s = end; s >= 2 + digits; s--) {
			String f = text.substring(s - digits, s);
			if (!f.matches(radix == 16 ? "[0-9A-Fa-f]+" : "[0-9]+") || s - digits - 2 < k
					|| !text.substring(s - digits - k, s - digits).matches(before)) {
				continue;
			}
			int n = Integer.parseInt(f, radix);
			if (n == end - s || (half && n * 2 == end - s)) {
				return s;
			}
		}
		throw new IllegalArgumentException("no length field that counts the data");
	}

	/** The symmetric result: 8-byte blocks of a digest of the fields; pad "0" requires whole blocks. */
	static byte[] cipher(byte[] body, int from, int to, int s, int end, String pad) {
		require(!pad.equals("0") && !pad.equals("00") || (end - s) % 8 == 0, "data is not whole blocks");
		byte[] key = Arrays.copyOfRange(body, from, to);
		return HsmStandIn.derive(concat(key, Arrays.copyOfRange(body, s, end)), "cipher", (end - s + 7) / 8 * 8);
	}

	static void keyIndex(String text, int at) {
		require(text.charAt(at) == 'K' && text.substring(at + 1, at + 4).matches("[0-9A-F]{3}"), "K index");
	}

	static void require(boolean ok, String what) {
		if (!ok) {
			throw new IllegalArgumentException(what);
		}
	}

	static byte[] derPk(RSAPublicKey pk) {
		try {
			return new DERSequence(new ASN1Encodable[] { new ASN1Integer(pk.getModulus()),
					new ASN1Integer(pk.getPublicExponent()) }).getEncoded();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] withLen(byte[] data, int digits) {
		return concat(ascii(lead(String.valueOf(data.length), digits)), data);
	}

	static String lead(String s, int n) {
		while (s.length() < n) {
			s = "0" + s;
		}
		return s.toUpperCase();
	}

	static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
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
