package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for the hardware security module / key-management server that the library talks to.
 * It is not an HSM: it keeps no keys and checks no MACs or PINs. It frames requests and replies as
 * the client does (2-byte big-endian length, then the body), checks service frames, and answers
 * every well-formed service frame with every output tag of standin/tags.txt, each value computed
 * from the request (an SM3 digest of the body and the tag, cut to the kind the readers need). Raw
 * HSM commands get the response code, "00" and data computed from the request. Public keys that
 * the client goes on to use are real keys of pairs made at start.
 *
 * Start: java -cp stubs/target/classes:bcprov.jar standin.HsmStandIn PORT...
 */
public class HsmStandIn {

	/** Largest reply body: one read of the client's String path takes at most this. */
	static final int MAX_BODY = 8191;

	static final KeyPair RSA;
	static final KeyPair SM2;
	static final String RSA_PK_DER;
	static final String SM2_PK_XY;
	/** Base64 DER of a self-signed X.509 certificate of the RSA pair. */
	static final String RSA_CERT;
	/** Characters of the gbkN kind: GBK text, as the certificate subjects of the real server. */
	static final String GBK_ALPHABET = "\u4e2d\u56fd\u94f6\u884c\u8bc1\u4e66\u7b7e\u540d\u6d4b\u8bd5\u7528\u6237\u7532\u4e59\u4e19\u4e01";
	static final List<String[]> TAGS = new ArrayList<String[]>();

	static {
		try {
			KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
			rsa.initialize(1024);
			RSA = rsa.generateKeyPair();
			java.security.interfaces.RSAPublicKey pk = (java.security.interfaces.RSAPublicKey) RSA.getPublic();
			RSA_PK_DER = Hex.toHexString(new DERSequence(new ASN1Encodable[] {
					new ASN1Integer(pk.getModulus()), new ASN1Integer(pk.getPublicExponent()) }).getEncoded()).toUpperCase();
			KeyPairGenerator sm2 = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
			sm2.initialize(new ECGenParameterSpec("sm2p256v1"));
			SM2 = sm2.generateKeyPair();
			byte[] point = ((ECPublicKey) SM2.getPublic()).getQ().getEncoded(false);
			SM2_PK_XY = Hex.toHexString(point, 1, 64).toUpperCase();
			RSA_CERT = selfSignedCert();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					HsmStandIn.class.getResourceAsStream("tags.txt"), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					TAGS.add(line.split("\\s+"));
				}
			}
			in.close();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** A self-signed SHA256withRSA certificate of the RSA pair, valid for a year from now. */
	static String selfSignedCert() throws Exception {
		AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		X500Name name = new X500Name("CN=stand-in");
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(System.currentTimeMillis())));
		tbs.setSignature(alg);
		tbs.setIssuer(name);
		tbs.setSubject(name);
		tbs.setStartDate(new Time(new Date()));
		tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(RSA.getPublic().getEncoded()));
		TBSCertificate cert = tbs.generateTBSCertificate();
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(RSA.getPrivate());
		signer.update(cert.getEncoded());
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(cert);
		v.add(alg);
		v.add(new DERBitString(signer.sign()));
		return Base64.toBase64String(new DERSequence(v).getEncoded());
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: HsmStandIn PORT...");
			System.exit(2);
		}
		int[] ports = new int[args.length];
		for (int i = 0; i < args.length; i++) {
			ports[i] = Integer.parseInt(args[i]);
		}
		start(ports);
		System.out.println("stand-in listening on 127.0.0.1 ports " + java.util.Arrays.toString(ports));
		Thread.currentThread().join();
	}

	/** Listens on each port of 127.0.0.1 in daemon threads and returns. */
	public static void start(int... ports) throws Exception {
		for (final int port : ports) {
			final ServerSocket server = new ServerSocket(port, 200, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread("stand-in " + port) {
				public void run() {
					while (true) {
						try {
							final Socket s = server.accept();
							Thread c = new Thread("stand-in " + port + " conn") {
								public void run() {
									serve(s, port);
								}
							};
							c.setDaemon(true);
							c.start();
						} catch (Exception e) {
							return;
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	static void serve(Socket s, int port) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int len = in.readUnsignedShort();
				byte[] body = new byte[len];
				in.readFully(body);
				byte[] reply = reply(body, port);
				byte[] frame = new byte[reply.length + 2];
				frame[0] = (byte) (reply.length >> 8);
				frame[1] = (byte) reply.length;
				System.arraycopy(reply, 0, frame, 2, reply.length);
				out.write(frame);
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			// reset by the client or a probe connection
			if (!(e instanceof java.net.SocketException)) {
				e.printStackTrace();
			}
		} finally {
			try {
				s.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	/** The reply body for one request body. */
	static byte[] reply(byte[] body, int port) throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		if (isServiceFrame(text)) {
			return service(body, text, 13);
		}
		if (isHeadlessFrame(text)) {
			return service(body, text, 0);
		}
		// a message head of up to 8 digits (the client's hsmmesslen) is echoed before the reply
		for (int k = 1; k <= 8 && k < text.length() && Character.isDigit(text.charAt(k - 1)); k++) {
			String rest = text.substring(k);
			if (isServiceFrame(rest)) {
				return RawCommands.concat(text.substring(0, k).getBytes(StandardCharsets.ISO_8859_1),
						service(java.util.Arrays.copyOfRange(body, k, body.length), rest, 13));
			}
		}
		return RawCommands.reply(body, port);
	}

	/** appID(4) + 8-digit function number + request flag '1' + 3-digit field count. */
	static boolean isServiceFrame(String text) {
		return text.length() >= 16 && text.substring(4, 12).matches("[0-9]{8}") && text.charAt(12) == '1'
				&& text.substring(13, 16).matches("[0-9]{3}");
	}

	/**
	 * A service frame that starts with its 3-digit field count (no appID, no code), as
	 * HisuTSSCAPI.testWebServer sends.
	 */
	static boolean isHeadlessFrame(String text) {
		return text.length() >= 12 && text.substring(0, 3).matches("[0-9]{3}") && checkFields(text, 0) == null;
	}

	/** The reply echoes body[0..12) whatever it holds; countAt is where the field count stands. */
	static byte[] service(byte[] body, String text, int countAt) throws Exception {
		String head = text.substring(0, 12) + "0";
		String error = checkFields(text, countAt);
		if (error != null) {
			return (head + "-0000001" + error).getBytes(StandardCharsets.ISO_8859_1);
		}
		StringBuilder fields = new StringBuilder();
		int count = 0;
		// gbk fields go last: readers that decode the reply in another charset find every other
		// field before the bytes they cannot count.
		for (int pass = 0; pass < 2; pass++) {
			for (String[] tag : TAGS) {
				if (tag[1].startsWith("gbk") != (pass == 1)) {
					continue;
				}
				String value = value(body, tag[0], tag[1]);
				fields.append(String.format("%04d", tag[0].length())).append(tag[0])
						.append(String.format("%04d", value.length())).append(value);
				count++;
			}
		}
		String reply = head + "00000000" + String.format("%03d", count) + fields;
		if (reply.length() > MAX_BODY) {
			throw new IllegalStateException("reply of " + reply.length() + " bytes is over " + MAX_BODY);
		}
		return reply.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Checks that the field count and every length match the body; returns the fault or null. */
	static String checkFields(String text, int countAt) {
		return fieldValues(text, countAt) == null ? "field count or length does not match the body" : null;
	}

	/** The field values of a body whose field count stands at countAt; null where the layout is wrong. */
	static List<String> fieldValues(String text, int countAt) {
		List<String> values = new ArrayList<String>();
		try {
			int count = Integer.parseInt(text.substring(countAt, countAt + 3));
			int offset = countAt + 3;
			for (int i = 0; i < count; i++) {
				int tagLen = Integer.parseInt(text.substring(offset, offset + 4));
				offset += 4 + tagLen;
				int valueLen = Integer.parseInt(text.substring(offset, offset + 4));
				values.add(text.substring(offset + 4, offset + 4 + valueLen));
				offset += 4 + valueLen;
			}
			return offset == text.length() ? values : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The plain text of the first request field that is an SM2 cipher (C1 without its 04, C3, C2, in
	 * hex) under the stand-in's SM2 key, in hex; without such a field, n hex chars computed from the
	 * request.
	 */
	static String sm2Plain(byte[] body, String tag, int n) {
		List<String> values = fieldValues(new String(body, StandardCharsets.ISO_8859_1), 13);
		for (String v : values == null ? new ArrayList<String>() : values) {
			if (v.length() >= 194 && v.matches("[0-9A-Fa-f]+")) {
				try {
					SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
					engine.init(false, ECUtil.generatePrivateKeyParameter(SM2.getPrivate()));
					byte[] c = Hex.decode("04" + v);
					return Hex.toHexString(engine.processBlock(c, 0, c.length)).toUpperCase();
				} catch (Exception e) {
					// not a cipher under the stand-in's key
				}
			}
		}
		return Hex.toHexString(derive(body, tag, (n + 1) / 2)).toUpperCase().substring(0, n);
	}

	/**
	 * The request without its mac and sizeOfMAC fields: a MAC follows the key and the data alone,
	 * so a request that carries the MAC to check gets the MAC that its calculation got.
	 */
	static String withoutMacFields(String text) {
		Matcher m = Pattern.compile("0003mac(\\d{4})|0009sizeOfMAC(\\d{4})").matcher(text);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (m.find(last)) {
			sb.append(text, last, m.start());
			last = Math.min(text.length(), m.end() + Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2)));
		}
		return sb.append(text.substring(last)).toString();
	}

	/** Whether the request's keyModelID field names a signing key (SIGN). */
	static boolean signingKeyModel(String text) {
		Matcher m = Pattern.compile("keyModelID(\\d{4})").matcher(text);
		return m.find() && text.substring(m.end(), Math.min(text.length(), m.end() + Integer.parseInt(m.group(1))))
				.toUpperCase().contains("SIGN");
	}

	/** Digest bytes of the request and a label, as many as asked. */
	static byte[] derive(byte[] body, String label, int n) {
		byte[] out = new byte[n];
		int done = 0;
		for (int counter = 0; done < n; counter++) {
			SM3Digest d = new SM3Digest();
			d.update(body, 0, body.length);
			byte[] l = (label + "#" + counter).getBytes(StandardCharsets.UTF_8);
			d.update(l, 0, l.length);
			byte[] h = new byte[32];
			d.doFinal(h, 0);
			int take = Math.min(32, n - done);
			System.arraycopy(h, 0, out, done, take);
			done += take;
		}
		return out;
	}

	/**
	 * A value of one kind: hexN (N hex chars), digN (N digits), b64N (base64 of N bytes), textN (N
	 * letters and digits), rsapk (DER public key, hex), sm2pk (X||Y, hex), cert (base64 DER of a
	 * certificate of the RSA key), alg (the key's algorithm: 1 SM2 where the request names SM2, else
	 * 0 RSA), algpk (that key's public key: 04||X||Y or DER, hex), pkN (the SM2 public key where
	 * the request downloads a public key, function 1184 or 8029, or names SM2: X||Y, or 04||X||Y
	 * where its key model names SIGN, as the signers that feed it to SM3 cut it; else N hex
	 * chars, a symmetric key), sm2plainN (a request field
	 * decrypted with the SM2 key, else N hex chars), gbkN (N characters: Chinese in GBK
	 * bytes, one char per byte, when the request holds a byte over 0x7F, as a client that writes GBK
	 * gets GBK back; else letters).
	 */
	static String value(byte[] body, String tag, String kind) {
		if (kind.equals("rsapk")) {
			return RSA_PK_DER;
		}
		if (kind.equals("sm2pk")) {
			return SM2_PK_XY;
		}
		if (kind.equals("cert")) {
			return RSA_CERT;
		}
		if (kind.startsWith("sm2plain")) {
			return sm2Plain(body, tag, Integer.parseInt(kind.substring(8)));
		}
		// a key whose request names SM2 (its key model, node or data) is an SM2 key, any other RSA
		String text = new String(body, StandardCharsets.ISO_8859_1);
		boolean sm2 = text.toUpperCase().contains("SM2");
		if (kind.startsWith("pk")) {
			if (sm2 || text.matches("(?s).{4}0000(1184|8029)1.*")) {
				return (signingKeyModel(text) ? "04" : "") + SM2_PK_XY;
			}
			kind = "hex" + kind.substring(2);
		}
		if (kind.equals("alg")) {
			return sm2 ? "1" : "0";
		}
		if (kind.equals("algpk")) {
			return sm2 ? "04" + SM2_PK_XY : RSA_PK_DER;
		}
		int n = Integer.parseInt(kind.replaceFirst("^(b64|[a-z]+)", ""));
		if (kind.startsWith("hex")) {
			byte[] from = tag.equals("mac") ? withoutMacFields(text).getBytes(StandardCharsets.ISO_8859_1) : body;
			return Hex.toHexString(derive(from, tag, (n + 1) / 2)).toUpperCase().substring(0, n);
		}
		if (kind.startsWith("b64")) {
			return Base64.toBase64String(derive(body, tag, n));
		}
		byte[] d = derive(body, tag, n);
		StringBuilder sb = new StringBuilder();
		boolean gbk = kind.startsWith("gbk") && text.matches("(?s).*[^\\x00-\\x7F].*");
		String alphabet = kind.startsWith("dig") ? "0123456789" : gbk ? GBK_ALPHABET : "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		for (int i = 0; i < n; i++) {
			sb.append(alphabet.charAt((d[i] & 0xFF) % alphabet.length()));
		}
		if (gbk) {
			return new String(sb.toString().getBytes(Charset.forName("GBK")), StandardCharsets.ISO_8859_1);
		}
		return sb.toString();
	}
}
