/*
 * Exercises the signing, certificate and digest calls of HisuTSSCAPIForSecondPayment against the
 * server at StandIn.IP and StandIn.PORT. Each signing test sends its reply back to the matching
 * verify call: the sign value, the PKCS7Msg, or the certData. Those checks therefore depend on the
 * earlier replies in the same test. Values are read through getProperties by key, and are checked
 * for hex length or for differing between request variants. The digest test needs no server.
 */
package cn.landaria.connPool.api.tssc.secondpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;

/** Jobs S1, S2, C1, K3 and L1 of HisuTSSCAPIForSecondPayment against the stand-in. */
public class HisuTSSCAPIForSecondPaymentJobsTest {

	private final HisuTSSCAPIForSecondPayment api = new HisuTSSCAPIForSecondPayment(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "TSSC");
	/**
	 * At 31 bytes this payload is far below the 1984-byte limit in the large-data test, so it is
	 * sent as it is.
	 */
	private final byte[] data = "<MainBody>pay 100.00</MainBody>".getBytes();

	private static void ok(HisuTSSCAPIResult r) {
		// Only a positive code counts as success.
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void s1DataSignatureIsMadeAndVerified() throws Exception {
		// 128 hex characters are a 64-byte signature.
		HisuTSSCAPIResult sign = api.hisuUniveralGenDataSign("SPAY", "0001", "RSA", data);
		ok(sign);
		assertTrue(sign.getProperties("sign").matches("[0-9A-F]{128}"));
		ok(api.hisuUniversalVerifyDataSign("SPAY", "0001", "RSA", sign.getProperties("sign"), data));
		HisuTSSCAPIResult raw = api.hisuUniveralGenRawDataSign("SPAY", "0001", "RSA", data);
		ok(raw);
		// The plain and raw signing calls make different requests, so their signatures of the same
		// data differ.
		assertNotEquals(sign.getProperties("sign"), raw.getProperties("sign"));
		ok(api.hisuUniversalVerifyRawDataSign("SPAY", "0001", "RSA", raw.getProperties("sign"), data));
		// These overloads take two extra "0" arguments and must also succeed.
		ok(api.hisuUniveralGenDataSign("SPAY", "0001", "RSA", data, "0", "0"));
		ok(api.hisuUniversalVerifyDataSign("SPAY", "0001", "RSA", sign.getProperties("sign"), data, "0", "0"));
	}

	@Test
	public void s1DigestAlgorithmChangesTheRequest() throws Exception {
		// isSignDigest 1: the digest is made here, SHA-1 for digestAlg 1 and SHA-256 otherwise
		String sha1 = api.hisuUniveralGenDataSignWithAlg("SPAY", "0001", "RSA", data, "1", "0", "1").getProperties("sign");
		// "3" is not 1 or 2, so SHA-256 is used, and a different digest gives a different
		// signature than the SHA-1 call.
		String sha256 = api.hisuUniveralGenDataSignWithAlg("SPAY", "0001", "RSA", data, "1", "0", "3").getProperties("sign");
		// isSignDigest "0" sends the data without a digest, so this signature differs from the
		// SHA-1 one.
		String raw = api.hisuUniveralGenDataSignWithAlg("SPAY", "0001", "RSA", data, "0", "0", "1").getProperties("sign");
		assertTrue(sha1.matches("[0-9A-F]{128}"));
		assertNotEquals(sha1, sha256);
		assertNotEquals(sha1, raw);
		// digestAlg 2: SM3 over the downloaded SM2 signing key, 04||X||Y
		assertTrue(api.hisuUniveralGenDataSignWithAlg("SPAY", "0001", "SM2SIGN", data, "1", "0", "2").getProperties("sign").matches("[0-9A-F]{128}"));
	}

	@Test
	public void s2DetachedPkcs7AndX509SignatureAreMadeAndVerified() throws Exception {
		HisuTSSCAPIResult p7 = api.hisuUniveralGenDetachedPKCS7("SPAY", "0001", "RSA", data);
		ok(p7);
		// The Base64 message decodes to 128 bytes.
		assertEquals(128, Base64.decode(p7.getProperties("PKCS7Msg")).length);
		ok(api.hisuUniveralVerifyDetachedPKCS7("SPAY", "0001", "RSA", "0001", data, p7.getProperties("PKCS7Msg")));
		// This call returns both sign and certData, and both go into the verify call below.
		HisuTSSCAPIResult x509 = api.HisuUniveralGenSignAndX509("SPAY", "0001", "RSA", data);
		ok(x509);
		assertTrue(x509.getProperties("certData").matches("[0-9A-F]{128}"));
		ok(api.HisuUniveralVerifySignAndX509("SPAY", "0001", "RSA", "0001", data, x509.getProperties("sign"), x509.getProperties("certData")));
	}

	@Test
	public void s2LargeDataGoesUpAsItsDigest() throws Exception {
		// 3000 bytes is over 1984, so only the digest is sent.
		byte[] large = new byte[3000];
		Arrays.fill(large, (byte) 'a');
		// over 1984 bytes the digest mode is fetched first; take a node for which the stand-in
		// names SHA-1 (0), as its public key is an RSA key
		String node = "0001";
		// The loop first asks about 0001, then tries 0000, 0001, 0002 and so on. It has no upper
		// bound and stops only at a node whose digestMode is "0". A missing property also counts
		// as not "0".
		for (int i = 0; !"0".equals(api.hisuUniversalGetCertInfo("SPAY", node, "RSA").getProperties("digestMode")); i++) {
			node = String.format("%04d", i);
		}
		HisuTSSCAPIResult big = api.hisuUniveralGenDetachedPKCS7("SPAY", node, "RSA", large);
		ok(big);
		// The large payload is sent as its digest and the small one as it is, so the two PKCS#7
		// messages differ.
		assertNotEquals(big.getProperties("PKCS7Msg"), api.hisuUniveralGenDetachedPKCS7("SPAY", node, "RSA", data).getProperties("PKCS7Msg"));
		ok(api.hisuUniveralVerifyDetachedPKCS7("SPAY", node, "RSA", "0001", large, big.getProperties("PKCS7Msg")));
	}

	@Test
	public void c1CertificateInfoK3PublicKey() throws Exception {
		HisuTSSCAPIResult info = api.hisuUniversalGetCertInfo("SPAY", "0001", "RSA");
		ok(info);
		// In hex, a DER-encoded key starts with 30, the SEQUENCE tag.
		assertTrue(info.getProperties("digestMode").matches("[0-9]") && info.getProperties("PK").startsWith("30"));
		ok(api.hisuUniversalGetCertInfo("SPAY", "0001", "RSA", "MIIB"));
		HisuTSSCAPIResult x509 = api.HisuUniversalGetX509CertInfo("SPAY", "0001", "RSA");
		ok(x509);
		// SN has 16 hex characters and DN must not be empty.
		assertTrue(x509.getProperties("SN").matches("[0-9A-F]{16}") && x509.getProperties("DN").length() > 0);
		HisuTSSCAPIResult key = api.downRSAKey("SPAY", "0001", "RSA");
		ok(key);
		assertTrue(key.getKeyValue().matches("[0-9A-F]{128}"));
	}

	@Test
	public void l1DigestsMatchKnownValues() {
		// These are the well-known SHA-1 and SHA-256 values for "abc". The length argument 3 is a
		// byte count.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(api.calcHash1Digest("abc".getBytes(), 3)));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				Hex.toHexString(api.calcHash256Digest("abc".getBytes(), 3)));
	}
}
