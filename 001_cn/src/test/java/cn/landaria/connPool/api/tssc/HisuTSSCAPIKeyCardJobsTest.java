/*
 * Tests HisuTSSCAPI key generation, storage and export, terminal keys, card checks, issuer
 * scripts, account authentication and other calls against the StandIn server, plus local helpers.
 * ok requires a positive code. One test switches the shared HisuDataCharacterSet to ISO-8859-1 and
 * puts GBK back in a finally block so later tests keep GBK. The last test checks calcSM3Digest
 * with BouncyCastle by rebuilding the r of a real SM2 signature from the returned e.
 */
package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.commons.HisuDataCharacterSet;

/**
 * Key, terminal, card and remaining jobs (K1-K4, V1-V3, V5, X1) of HisuTSSCAPI against the stand-in,
 * and its local methods genRandKey, calcSM3Digest with a public key and str2HexStr.
 */
public class HisuTSSCAPIKeyCardJobsTest {

	private final HisuTSSCAPI api = new HisuTSSCAPI(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "TSSC");

	private static void ok(HisuTSSCAPIResult r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void k1KeyIsGeneratedStoredAndRead() throws Exception {
		HisuTSSCAPIResult gen = api.tsscGenKey("POS", "10010001", "ZMK", "POS", "10010002", "ZPK");
		ok(gen);
		assertTrue(gen.getKeyValue().matches("[0-9A-F]{32}") && gen.getCheckValue().matches("[0-9A-F]{16}"));
		// A different destination node gives a different key value.
		assertNotEquals(gen.getKeyValue(), api.tsscGenKey("POS", "10010001", "ZMK", "POS", "10010003", "ZPK").getKeyValue());
		ok(api.tsscStoreKey("POS", "10010001", "ZMK", "POS", "10010002", "ZPK", gen.getKeyValue(), gen.getCheckValue()));
		HisuTSSCAPIResult read = api.readKeyByZMK("POS", "10010002", "ZPK");
		ok(read);
		assertTrue(read.getKeyValue().length() > 0);
		// The check value read back is expected to differ from the one tsscGenKey gave.
		assertNotEquals(gen.getCheckValue(), read.getCheckValue());
	}

	@Test
	public void k1CounterKeysComeOnePerModelAndARejectedRequestEndsTheCall() throws Exception {
		HisuTSSCAPIResult all = api.tsscGenAllKeyForGZNXCounter("GZNX", "0001", "ZMK", "GZNX", "0002", "MK", "PIK,MAK");
		ok(all);
		// The list "PIK,MAK" gives three comma-separated check values from the full call and two
		// key values from the work-key call.
		assertEquals(3, all.getCheckValue().split(",").length);
		HisuTSSCAPIResult work = api.tsscGenWorkKeyForGZNXCounter("GZNX", "0002", "MK", "PIK,MAK");
		ok(work);
		assertEquals(2, work.getKeyValue().split(",").length);
		// lengths counted in ISO-8859-1 but the body sent in GBK: the server rejects the request,
		// its negative code and text come back, and no reply field is read
		HisuDataCharacterSet.setCharSetName("ISO-8859-1");
		// The charset setting is static; the finally block restores GBK even when an assertion
		// fails.
		try {
			// The two characters count as 2 bytes in ISO-8859-1, where each becomes '?', but take
			// 4 bytes in GBK.
			HisuTSSCAPIResult bad = api.tsscGenWorkKeyForGZNXCounter("GZNX", "节点", "MK", "PIK,MAK");
			assertEquals(-1, bad.getErrCode());
			assertTrue(bad.getErrMsg().contains("does not match"));
			assertNull(bad.getKeyValue());
			// Another call under the same setting also comes back without a key value.
			assertNull(api.readKeyByZMK("POS", "节点", "ZPK").getKeyValue());
		} finally {
			HisuDataCharacterSet.setCharSetName("GBK");
		}
	}

	@Test
	public void k2ZmkIsExportedUnderAPublicKey() throws Exception {
		HisuTSSCAPIResult r = api.applyZMKByRSA("TSSC", "001", "rsa1024", "ATM", "ATM001", "XZMK", "30818902818100AB");
		ok(r);
		assertTrue(r.getCheckValue().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResult pos = api.applyKeyByPK("POS", "10010001", "ZMK", "POS", "10010002", "TMK", "30818902818100AB");
		ok(pos);
		// termNo must be 8 digits.
		assertTrue(pos.getProperties("termNo").matches("[0-9]{8}"));
	}

	@Test
	public void k3RsaPairIsMadeAndItsPublicKeyIsDer() throws Exception {
		HisuTSSCAPIResult r = api.genThirdPartyRSA("POS", "10010001", "RSA", 1024, 65537, "POS", "10010001", "ZMK", 0);
		ok(r);
		// The DER public key is parsed as a PKCS#1 RSAPublicKey, whose exponent must be the 65537
		// requested.
		assertEquals(BigInteger.valueOf(65537), RSAPublicKey.getInstance(Hex.decode(r.getPKByDER())).getPublicExponent());
		assertTrue(r.getdOfVK().matches("[0-9A-F]+"));
		HisuTSSCAPIResult down = api.downRSAKey("POS", "10010001", "SM2");
		ok(down);
		// 128 hex digits, 64 bytes of key value.
		assertTrue(down.getKeyValue().matches("[0-9A-F]{128}"));
		assertTrue(down.getKeyAlg().length() > 0);
	}

	@Test
	public void k4TerminalSyncAndPosWorkKeySendOptionalFieldsOrNot() throws Exception {
		ok(api.synchTermInfoAndActiveKey("POS", "TERM", "10010001", "TMK", "POS", "10010002", "ZMK", "1", "0001"));
		// Empty strings and one null for the optional fields must be accepted too.
		ok(api.synchTermInfoAndActiveKey("POS", "TERM", "10010001", "", "", "", null, "", "0001"));
		HisuTSSCAPIResult w = api.rsaGenPosworkKey("POS", "10010001", "TMK", "T01", "POS", "10010002", "ZPK", "ESAM01");
		ok(w);
		assertTrue(w.getProperties("ciphertext").length() > 0);
		// Without the second key's names the call must still succeed.
		ok(api.rsaGenPosworkKey("POS", "10010001", "TMK", "T01", "", "", "", "ESAM01"));
	}

	@Test
	public void v1CvvIsCalculatedAndVerified() throws Exception {
		HisuTSSCAPIResult c = api.calculateCVVBySpecKey("CARD", "10010001", "CVK", "6222020200112233", "2812", "101");
		ok(c);
		assertTrue(c.getCVV().matches("[0-9]{3}"));
		ok(api.verifyCVVBySpecKey("CARD", "10010001", "CVK", "6222020200112233", "2812", "101", c.getCVV()));
	}

	@Test
	public void v2ArqcIsVerifiedWithOrWithoutItsDataAndTcIsVerified() throws Exception {
		HisuTSSCAPIResult a = api.verifyARQCThenGenARPC("CARD", "10010001", "MDK", "1", "6222020200112233", "0001",
				"000000010000", "1122334455667788", "3030");
		ok(a);
		assertTrue(a.getARPC().matches("[0-9A-F]{16}"));
		// An empty amount field is accepted as well.
		ok(api.verifyARQCThenGenARPC("CARD", "10010001", "MDK", "1", "6222020200112233", "0001", "",
				"1122334455667788", "3030"));
		ok(api.verifyTC("CARD", "10010001", "MDK", "1", "6222020200112233", "0001", "000000010000", "1122334455667788"));
	}

	@Test
	public void v3IssuerScriptWorkWithOrWithoutIv() throws Exception {
		// Each of the three script calls runs once with an IV of 16 zero digits and once with an
		// empty one.
		for (String iv : new String[] { "0000000000000000", "" }) {
			HisuTSSCAPIResult enc = api.encryptICCScript("CARD", "10010001", "MDK", "1", "6222020200112233", "0001", 1,
					iv, "0123456789ABCDEF");
			ok(enc);
			assertTrue(enc.getCipherText().matches("[0-9A-F]+"));
			ok(api.encryptICCPIN("CARD", "10010001", "MDK", "1", "6222020200112233", "0001", 1, iv, "06123456FFFFFFFF"));
			ok(api.genICCScriptMAC("CARD", "10010001", "MDK", "1", "6222020200112233", "0001", 1, iv, "84DA9F790A"));
		}
		HisuTSSCAPIResult s = api.genICCScript("CARD", "10010001", "MDK", "1", "6222020200112233", "0001",
				"1122334455667788", "100");
		ok(s);
		// A fixed prefix, then 8 varying hex digits, then 00.
		assertTrue(s.getIccScript().matches("72199F180400000001861004DA9F790A000000000100[0-9A-F]{8}00"));
		// application flag 3 loads no balance
		assertTrue(api.genICCScript("CARD", "10010001", "MDK", "1", 3, "6222020200112233", "0001", "1122334455667788",
				"100").getIccScript().startsWith("72199F180400000001861004DA9F770A000000000000"));
	}

	@Test
	public void v5AccountAuthenticationSteps() throws Exception {
		HisuTSSCAPIResult init = api.fnAuthenInit("6222020200112233", "1", "0123456789ABCDEF");
		ok(init);
		// M1 from fnAuthenInit is the input of fnAuthen1, so the steps run in this order.
		HisuTSSCAPIResult one = api.fnAuthen1("6222020200112233", init.getProperties("M1"), "1122334455667788");
		ok(one);
		assertTrue(one.getProperties("M4").matches("[0-9A-F]{16}"));
		ok(api.fnAuthen2("6222020200112233", "00112233"));
		// Empty first two arguments are accepted; both MACs must be 16 hex digits.
		HisuTSSCAPIResult card = api.fnAuthenACard("", "", "2812", "20281231", "0123456789ABCDEF");
		ok(card);
		assertTrue(card.getMAC().matches("[0-9A-F]{16}") && card.getMAC2().matches("[0-9A-F]{16}"));
	}

	@Test
	public void x1SumMacDataPreparationAndWebServiceCheck() throws Exception {
		HisuTSSCAPIResult sum = api.hisuGenerateSum("CARD", "10010001", "MAK", "01", "H1", "0123", "1122334455667788",
				"2812", "0001", "100", "20281231", "9F08");
		ok(sum);
		assertTrue(sum.getProperties("mac").matches("[0-9A-F]{16}"));
		ok(api.HisuDataPreparation("6222020200112233", "0", "20261217", "20281231", "1", "A1", "20261201", "20261231",
				"ID01"));
		// this request carries no appID and no service code
		HisuTSSCAPIResult web = api.testWebServer("http://127.0.0.1/check", "CH01", "S001", "hello");
		ok(web);
		assertTrue(web.getPinBlock().length() > 0);
	}

	@Test
	public void localRandomKeySm2DigestAndHex() throws Exception {
		// 16 bytes give 32 hex digits; a second call must give another key.
		String key = api.genRandKey(16);
		assertTrue(key.matches("[0-9A-F]{32}"));
		assertNotEquals(key, api.genRandKey(16));
		// Each character becomes its two-digit hex code: A is 0x41, B is 0x42.
		assertEquals("4142", HisuTSSCAPI.str2HexStr("AB"));

		// with a public key the digest is the e of an SM2 signature under the default user ID
		ECDomainParameters dom = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
		ECKeyPairGenerator gen = new ECKeyPairGenerator();
		gen.init(new ECKeyGenerationParameters(dom, new SecureRandom()));
		AsymmetricCipherKeyPair pair = gen.generateKeyPair();
		byte[] msg = "abc".getBytes("GBK");
		SM2Signer signer = new SM2Signer();
		signer.init(true, pair.getPrivate());
		signer.update(msg, 0, msg.length);
		// The DER signature decoded into r as rs[0] and s as rs[1].
		BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(dom.getN(), signer.generateSignature());
		ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ();
		// The public key goes as x || y: the uncompressed encoding without its leading 0x04 byte,
		// 64 bytes or 128 hex digits.
		BigInteger e = new BigInteger(1, api.calcSM3Digest(msg, msg.length, Hex.toHexString(q.getEncoded(false), 1, 64)));
		// SM2 verification takes x1 of s·G + t·Q with t = (r + s) mod n; r = (e + x1) mod n holds
		// only when calcSM3Digest returned the signer's e.
		BigInteger x1 = ECAlgorithms.sumOfTwoMultiplies(dom.getG(), rs[1], q, rs[0].add(rs[1]).mod(dom.getN()))
				.normalize().getAffineXCoord().toBigInteger();
		assertEquals(rs[0], e.add(x1).mod(dom.getN()));
	}
}
