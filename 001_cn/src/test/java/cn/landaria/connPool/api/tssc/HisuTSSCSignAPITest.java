package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import cn.landaria.connPool.StandIn;

/** Jobs D2, A1, E1, S1, S2, C1, H1, K3, T1 and L1 of HisuTSSCSignAPI against the stand-in. */
public class HisuTSSCSignAPITest {

	private final HisuTSSCSignAPI api = new HisuTSSCSignAPI(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "SIGN");
	private final byte[] data = "pay 100.00 to 6222".getBytes();

	private static void ok(HisuTSSCSignAPIResult r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void d2SessionKeyEncryptsAndDecrypts() throws Exception {
		HisuTSSCSignAPIResult key = api.genSessionKey("ENCKEY", "128", "SM4", "");
		ok(key);
		HisuTSSCSignAPIResult enc = api.sessionKeyEncryptData("PK", key.getKeyValue(), "00112233", "SM4/ECB", "SM4");
		ok(enc);
		HisuTSSCSignAPIResult dec = api.sessionKeyDecryptData("PK", key.getKeyValue(), enc.getKeyValue(), "SM4/ECB", "SM4");
		ok(dec);
		assertTrue(enc.getKeyValue().matches("[0-9A-F]{32}") && dec.getKeyValue().matches("[0-9A-F]{32}"));
		assertNotEquals(enc.getKeyValue(), dec.getKeyValue());
	}

	@Test
	public void a1DataIsEncryptedByPKAndDecryptedByVK() throws Exception {
		HisuTSSCSignAPIResult enc = api.encryptDataByPK("SIGN", "0001", "RSA", -1, 0, "00112233", 0);
		ok(enc);
		HisuTSSCSignAPIResult dec = api.decryptDataByVK("SIGN", "0001", "RSA", -1, 0, enc.getCipherText(), 0);
		ok(dec);
		assertTrue(enc.getCipherText().matches("[0-9A-F]{32}") && dec.getClearText().matches("[0-9A-F]{32}"));
	}

	@Test
	public void e1EnvelopeIsMadeAndOpenedByIdOrDnOrSn() throws Exception {
		HisuTSSCSignAPIResult env = api.makeEnvelope("SIGN", "0001", "RSA", 0, data, data.length);
		ok(env);
		HisuTSSCSignAPIResult open = api.decryptEnvelope("SIGN", "0001", "RSA", env.getCipherData());
		ok(open);
		assertTrue(open.getPlainData().matches("[0-9A-F]{32}"));
		// the same name as DN or as SN makes another request, so another envelope
		String byDN = api.makeEnvelopeByDN("CN=A", 0, data, data.length).getCipherData();
		String bySN = api.makeEnvelopeBySN("CN=A", 0, data, data.length).getCipherData();
		assertNotEquals(byDN, bySN);
		ok(api.decryptEnvelopeByDN("CN=A", byDN));
		ok(api.decryptEnvelopeBySN("CN=A", bySN));
	}

	@Test
	public void s1RawSignatureIsMadeAndVerified() throws Exception {
		HisuTSSCSignAPIResult sign = api.rawSign("SIGN", "0001", "RSA", 0, 0, 0, data, data.length);
		ok(sign);
		assertTrue(sign.getSign().matches("[0-9A-F]{128}"));
		ok(api.rawVerifySign("SIGN", "0001", "RSA", 0, 0, 0, sign.getSign(), data, data.length));
		// the digest is given as base64 and sent as hex
		String digest = Base64.toBase64String(api.calcHashDigest(data, data.length));
		ok(api.rawSignHash("SIGN", "0001", "RSA", 0, 0, 0, digest));
		// a signer named by DN and one named by SN are other requests
		String byDN = api.rawSignByDN("3F2A", 0, 0, 0, data, data.length).getSign();
		String bySN = api.rawSignBySN("3F2A", 0, 0, 0, data, data.length).getSign();
		assertNotEquals(byDN, bySN);
		ok(api.rawVerifySignByDN("3F2A", 0, 0, 0, byDN, data, data.length));
		ok(api.rawVerifySignBySN("3F2A", 0, 0, 0, bySN, data, data.length));
		// the transaction signature sends the certificate DN only when one is given
		HisuTSSCSignAPIResult noDN = api.genTransMsgSign(data, "");
		ok(noDN);
		assertNotEquals(noDN.getSIGN_TEXT(), api.genTransMsgSign(data, "CN=A").getSIGN_TEXT());
	}

	@Test
	public void s2DetachedAndAttachedPkcs7() throws Exception {
		HisuTSSCSignAPIResult detached = api.detachSign("SIGN", "0001", "RSA", 0, data, data.length);
		HisuTSSCSignAPIResult attached = api.attachSign("SIGN", "0001", "RSA", data, data.length);
		ok(detached);
		ok(attached);
		// both are base64 PKCS#7 messages, from different requests
		assertEquals(128, Base64.decode(detached.getSign()).length);
		assertNotEquals(detached.getSign(), attached.getSign());
		HisuTSSCSignAPIResult verified = api.detachVerifySign(data, data.length, detached.getSign(), "0001", "SIGN", "0001", "RSA");
		ok(verified);
		assertTrue(verified.getCertSN().matches("[0-9A-F]{16}"));
		ok(api.attachVerifySign(attached.getSign(), "0001", "SIGN", "0001", "RSA"));
	}

	@Test
	public void s2DetachVerifyReadsTheSignerDnAsGbk() throws Exception {
		// Chinese data to verify: the stand-in names a Chinese signer DN, which the reply carries in GBK
		byte[] text = "\u8f6c\u8d26\u4e00\u767e\u5143".getBytes("GBK");
		HisuTSSCSignAPIResult detached = api.detachSign("SIGN", "0001", "RSA", 0, text, text.length);
		// operID 0000 names the signer by the PKCS#7 message alone
		HisuTSSCSignAPIResult verified = api.detachVerifySign(text, text.length, detached.getSign(), "0000", "", "", "");
		ok(verified);
		assertTrue(verified.getCertDN(), verified.getCertDN().matches("[\u4e00-\u9fa5]{8}"));
		assertTrue(verified.getCertSN().matches("[0-9A-F]{16}"));
		HisuTSSCSignAPIResult hash = api.detachVerifySignHash(Hex.toHexString(api.calcHashDigest(text, text.length)),
				detached.getSign(), "0000", "", "", "");
		ok(hash);
		assertTrue(hash.getCertDN().length() == 8);
	}

	@Test
	public void s2LargeDataIsSignedAndVerifiedByItsDigest() throws Exception {
		byte[] large = new byte[4000];
		Arrays.fill(large, (byte) 'a');
		// over 1984 bytes the key algorithm is fetched first and only a digest goes up; take a node
		// for which the stand-in names RSA (0), as its public key is an RSA key
		String node = "0001";
		for (int i = 0; !"0".equals(api.downloadPKandCertificate("SIGN", node, "RSA", -1).getProperties("keyAlg")); i++) {
			node = String.format("%04d", i);
		}
		HisuTSSCSignAPIResult detached = api.detachSign("SIGN", node, "RSA", 0, large, large.length);
		ok(detached);
		ok(api.detachVerifySign(large, large.length, detached.getSign(), "0001", "SIGN", node, "RSA"));
		ok(api.detachVerifySign(large, large.length, detached.getSign(), "0000", "", "", ""));
		// small data goes up itself: another request, another signature
		assertNotEquals(detached.getSign(), api.detachSign("SIGN", node, "RSA", 0, data, data.length).getSign());
	}

	@Test
	public void c1CertificatesAndKeysAreStoredAndRead() throws Exception {
		ok(api.savePKandCertificate("SIGN", "0001", "RSA", -1, "MIIB"));
		HisuTSSCSignAPIResult pk = api.downloadPKandCertificate("SIGN", "0001", "RSA", -1);
		ok(pk);
		assertTrue(pk.getProperties("PK").startsWith("30"));
		assertTrue(pk.getProperties("keyAlg").matches("[0-9]"));
		assertTrue(pk.getProperties("cerData").length() > 0);
		ok(api.downloadPKandCertificateByDN("CN=A"));
		ok(api.downloadPKandCertificateBySN("3F2A"));
		// the certificate in the reply is parsed into an X.509 certificate
		HisuTSSCSignAPIResult cert = api.downloadCert("1");
		ok(cert);
		assertEquals("CN=stand-in", cert.getSignCert().getSubjectX500Principal().getName());
		ok(api.uploadCert("BANK", cert.getSignCert()));
		ok(api.verifyRawSign(data, "MIIB", cert.getSignCert(), 0));
		HisuTSSCSignAPIResult bind = api.genCertBindMessage(data, "CN=A");
		ok(bind);
		assertTrue(api.verifyCertBindMessage(data, bind.getSIGN_TEXT()).getSignCert() != null);
		assertTrue(api.checkCertChain("1").getSIGN_FLAG().matches("[0-9]"));
		ok(api.deleteCert("1"));
	}

	@Test
	public void h1DigestK3KeyPairT1Timestamp() throws Exception {
		HisuTSSCSignAPIResult digest = api.digest(0, data, data.length);
		ok(digest);
		assertTrue(digest.getDigest().matches("[0-9A-F]{64}"));
		HisuTSSCSignAPIResult pair = api.genAsymmetricKeyPair("SIGNKEY", "1024", "RSA");
		ok(pair);
		assertTrue(pair.getPK().startsWith("30") && pair.getKeyValue().matches("[0-9A-F]{32}"));
		HisuTSSCSignAPIResult stamp = api.generateTimestamp(data);
		ok(stamp);
		assertTrue(stamp.getClearText().matches("[0-9A-F]{32}"));
	}

	@Test
	public void l1DigestsMatchKnownValues() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(api.calcHashDigest("abc")));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				Hex.toHexString(api.calcSM3Digest("abc".getBytes(), 3)));
		// only the first lenOfData bytes of a longer buffer are digested
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(api.calcHashDigest("abcdef".getBytes(), 3)));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(api.calcSM3Digest("abcdef".getBytes(), 3)));
	}
}
