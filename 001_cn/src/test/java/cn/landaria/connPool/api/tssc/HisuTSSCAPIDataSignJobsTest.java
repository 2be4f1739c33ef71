/*
 * Covers the merged HisuTSSCAPI through its data, key pair, envelope, signature, certificate and
 * hash calls. Most calls report success with a positive code, which ok checks. The RSA card calls
 * and the envelope-key pair report success with 0 instead. Several tests mix server results with
 * local BouncyCastle work: decoding output formats, and SM4-CBC encryption of face data under a
 * key the server unwraps. Results pass from one call into the next, such as a cipher text into
 * decryption and a signature into verification.
 */
package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import cn.landaria.connPool.StandIn;

/**
 * Data, asymmetric, envelope, signature, certificate and hash jobs (D1, D2, A1, E1, S1, S2, C1,
 * H1) of the merged HisuTSSCAPI against the stand-in, with the card path on port 28888.
 */
public class HisuTSSCAPIDataSignJobsTest {

	private final HisuTSSCAPI api = new HisuTSSCAPI(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "TSSC");

	private static void ok(HisuTSSCAPIResult r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void d1DataIsEncryptedAndDecryptedUnderStoredKey() throws Exception {
		// 16 hex digits of data encrypt to 32 hex digits.
		HisuTSSCAPIResult enc = api.encryptDataBySpecKey("POS", "10010001", "ZEK", 1, 1, null, "0123456789ABCDEF");
		ok(enc);
		assertTrue(enc.getCipherText().matches("[0-9A-F]{32}"));
		// The cipher text goes back unchanged with the same key and arguments.
		HisuTSSCAPIResult dec = api.decryptDataBySpecKey("POS", "10010001", "ZEK", 1, 1, null, enc.getCipherText());
		ok(dec);
		assertTrue(dec.getPlainText().matches("[0-9A-F]{32}"));
	}

	@Test
	public void d1OutputFormatsAreHexBase64AndUrlSafeBase64OfOneCipher() throws Exception {
		byte[] data = "data for the hsm".getBytes();
		// Indexed by format number 1 to 3; slot 0 stays unused.
		String[] out = new String[4];
		for (int fmt = 1; fmt <= 3; fmt++) {
			HisuTSSCAPIResult r = api.universallyEncryptData("POS", "10010001", "ZEK", "00", "1", fmt, null, null,
					data, data.length);
			ok(r);
			out[fmt] = r.getCipherText();
		}
		// the HSM is always asked for hex; formats 2 and 3 are made from it here
		assertArrayEquals(Hex.decode(out[1]), Base64.getDecoder().decode(out[2]));
		// URL-safe Base64 uses - and _ in place of + and /, so format 3 needs the URL decoder.
		assertArrayEquals(Hex.decode(out[1]), Base64.getUrlDecoder().decode(out[3]));
	}

	@Test
	public void d2SessionKeyEncryptsAndReencrypts() throws Exception {
		HisuTSSCAPIResult r = api.universalEncryptDataBySessionKey("POS", "10010001", "MDK", "1", "0123456789ABCDEF",
				"0011223344556677", "00", null, "0123456789ABCDEF");
		ok(r);
		assertTrue(r.getCipherText().matches("[0-9A-F]{32}"));
		// The key is given in clear as 32 hex digits and the data as 3 raw bytes; the result is
		// read by property name.
		HisuTSSCAPIResult ab = api.encDataWithKeyOutside("0123456789ABCDEF0123456789ABCDEF", "1", "abc".getBytes(), 3);
		ok(ab);
		assertTrue(ab.getProperties("outData").matches("[0-9A-F]{32}"));
	}

	@Test
	public void a1DataIsEncryptedLocallyUnderDownloadedSm2KeyAndDecryptedOnServer() throws Exception {
		byte[] data = "0123456789".getBytes();
		HisuTSSCAPIResult r = api.localEncryptDataByPK("POS", "10010001", "SM2", data);
		// C1 (64 bytes) || C3 (32) || C2, in hex
		assertEquals(2 * (96 + data.length), r.getCipherText().length());
		HisuTSSCAPIResult dec = api.universallyDecryptDataByVK("POS", "10010001", "SM2", "-1", 0, r.getCipherText());
		// The clear text comes back as hex: "0123456789" is bytes 30 to 39.
		ok(dec);
		// the stand-in opens the cipher with the private key of the pair it handed out
		assertEquals("30313233343536373839", dec.getClearText());
	}

	@Test
	public void a1CardDecryptsWithKeyIndex() throws Exception {
		// no cipher of the card's key: the stand-in answers 16 bytes, after the 9 the caller skips
		HisuTSSCAPIResult r = api.rsaPrivateKeyDecrypt("POS", "10010001", "RSA", 1, 32,
				"0123456789ABCDEF0123456789ABCDEF");
		// These card calls succeed with code 0, not the positive code ok expects.
		assertEquals(0, r.getErrCode());
		assertTrue(r.getProperties("plainText").matches("[0-9A-F]{32}"));
	}

	@Test
	public void e1EnvelopedKeyIsMadeAndOpened() throws Exception {
		HisuTSSCAPIResult env = api.genEnvelopedKey("POS", "10010001", "ZEK", "0123456789ABCDEF", "1");
		ok(env);
		// The envelopedData property is passed as it came; the opened key returns under the LMK as
		// 32 hex digits.
		HisuTSSCAPIResult key = api.getKeyFromEnvelopedKey("POS", "10010001", "ZEK", "1",
				env.getProperties("envelopedData"));
		ok(key);
		assertTrue(key.getProperties("keyZEKByLMK").matches("[0-9A-F]{32}"));
	}

	@Test
	public void e1FaceDataIsSm4EncryptedUnderSm2WrappedKeyAndDecryptedWithUnwrappedKey() throws Exception {
		HisuTSSCAPIResult enc = api.faceRecognitionEncryptData("POS", "10010001", "SM2",
				Arrays.asList("00112233445566778899AABBCCDDEEFF", "01"));
		// One cipher per input item; the first, 16 bytes of hex data, grows to 32 because padding
		// adds a whole block to aligned data.
		assertEquals(2, enc.getCipherTextList().size());
		assertEquals(32, Base64.getDecoder().decode(enc.getCipherTextList().get(0)).length);
		// the SM4 key under the stand-in's SM2 key: 04 || C1 || C3 || C2
		byte[] wrapped = Base64.getDecoder().decode(enc.getKeyValue());
		// Worked length: 1 + 64 + 32 + 16 = 113 bytes, with C2 as long as the 16-byte SM4 key.
		assertEquals(1 + 64 + 32 + 16, wrapped.length);

		// decrypting, the key comes from the server (decryptDataByVKSZBANK), the data is done here
		String sm4Key = api.decryptDataByVKSZBANK("POS", "10010001", "SM2", "1", 0,
				Hex.toHexString(wrapped).toUpperCase().substring(2), "1", 0).getClearText();
		// PaddedBufferedBlockCipher pads with PKCS7 by default and the IV is 16 zero bytes, so the
		// 4 bytes of "face" become one 16-byte block.
		PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
		sm4.init(true, new ParametersWithIV(new KeyParameter(Hex.decode(sm4Key)), new byte[16]));
		byte[] plain = "face".getBytes();
		byte[] cipher = new byte[sm4.getOutputSize(plain.length)];
		sm4.doFinal(cipher, sm4.processBytes(plain, 0, plain.length, cipher, 0));
		// The same Base64 wrapped key from encryption is passed back with the locally made cipher.
		HisuTSSCAPIResult dec = api.faceRecognitionDecryptData("POS", "10010001", "SM2", "1",
				Arrays.asList(Base64.getEncoder().encodeToString(cipher)), enc.getKeyValue());
		// "face" in uppercase hex is "66616365".
		assertEquals(Hex.toHexString(plain).toUpperCase(), dec.getClearText());
	}

	@Test
	public void e1PaddingRules() throws Exception {
		// padded: 16 bytes give 32; unpadded: 16 give 16, and 1 byte is refused
		HisuTSSCAPIResult pad = api.faceRecognitionEncryptDataWithPad("POS", "10010001", "SM2",
				Arrays.asList("00112233445566778899AABBCCDDEEFF"), 1);
		HisuTSSCAPIResult none = api.faceRecognitionEncryptDataWithPad("POS", "10010001", "SM2",
				Arrays.asList("00112233445566778899AABBCCDDEEFF"), 0);
		assertEquals(32, Base64.getDecoder().decode(pad.getCipherText()).length);
		assertEquals(16, Base64.getDecoder().decode(none.getCipherText()).length);
		// BouncyCastle throws DataLengthException when unpadded input is not a multiple of the
		// 16-byte block; reaching the assert fails the test.
		try {
			api.faceRecognitionEncryptDataWithPad("POS", "10010001", "SM2", Arrays.asList("01"), 0);
			assertTrue("unaligned data without padding", false);
		} catch (org.bouncycastle.crypto.DataLengthException e) {
			// expected
		}
	}

	@Test
	public void e1EnvelopeKeyChecksAlgorithmIdAndLayout() throws Exception {
		HisuTSSCAPIResult bad = api.encryptKeyByPKToEnvelopedData("POS", "10010001", "SM2", "1234", "001");
		// An algorithm ID of three characters is refused with -1, while two characters succeed
		// with code 0.
		assertEquals(-1, bad.getErrCode());
		HisuTSSCAPIResult env = api.encryptKeyByPKToEnvelopedData("POS", "10010001", "SM2", "1234", "01");
		assertEquals(0, env.getErrCode());
		HisuTSSCAPIResult open = api.decryptKeyByPKToEnvelopedData("POS", "10010001", "SM2",
				env.getProperties("cipherKey"));
		assertEquals(0, open.getErrCode());
		// Opening the envelope gives back both the algorithm ID and the key value that were
		// wrapped.
		assertEquals("01", open.getProperties("keyAlgID"));
		assertEquals("1234", open.getProperties("keyValue"));
	}

	@Test
	public void s1SignIsMadeAndVerified() throws Exception {
		HisuTSSCAPIResult s = api.genSignBySpecVK("POS", "10010001", "SIGN", 1, "0123456789ABCDEF");
		ok(s);
		// The signature is 128 hex digits, 64 bytes, and verification takes it with the same data.
		assertTrue(s.getSign().matches("[0-9A-F]{128}"));
		ok(api.verifySignBySpecPK("POS", "10010001", "SIGN", 1, "0123456789ABCDEF", s.getSign()));
	}

	@Test
	public void s1CardSignsDigestInfoWithKeyIndex() throws Exception {
		String sha1 = "A9993E364706816ABA3E25717850C26C9CD0D89D";
		// The digest goes as 40 hex characters together with that length.
		HisuTSSCAPIResult r = api.rsaGenSignBySpecVK("POS", "10010001", "RSA", 1, 1, sha1.length(), sha1);
		assertEquals(0, r.getErrCode());
		// a 1024-bit RSA signature after the 8 bytes the caller skips
		assertTrue(r.getProperties("sign").matches("[0-9A-F]{256}"));
	}

	@Test
	public void s1LongDataIsDigestedHereByTheKeyAlgorithm() throws Exception {
		// from 1984 bytes on the digest is sent instead of the data: SHA-1 for an RSA key (keyAlg 0),
		// SM3 with the public key for an SM2 key (keyAlg 1)
		byte[] big = new byte[1984];
		assertEquals("0", api.downRSAKey("POS", "10010001", "SIGN").getKeyAlg());
		assertEquals("1", api.downRSAKey("POS", "10010001", "SM2").getKeyAlg());
		for (String key : new String[] { "SIGN", "SM2" }) {
			// 1984 zero bytes reach the threshold, so both keys take the local-digest branch;
			// verification gets the same array.
			HisuTSSCAPIResult s = api.universallyGenSignBySpecVK("POS", "10010001", key, 1, 0, big, big.length);
			ok(s);
			ok(api.universallyVerifySignBySpecPK("POS", "10010001", key, 1, 0, big, big.length, s.getSign()));
		}
	}

	@Test
	public void s2Pkcs7IsMadeAndVerified() throws Exception {
		HisuTSSCAPIResult p7 = api.genPKCS7MsgNonCert("POS", "10010001", "SIGN", "message");
		ok(p7);
		// The PKCS7 message is Base64 and must decode to exactly 128 bytes.
		assertTrue(Base64.getDecoder().decode(p7.getPKCS7Msg()).length == 128);
		ok(api.verifyPKCS7MsgNonCert("POS", "10010001", "SIGN", "message", p7.getPKCS7Msg()));
	}

	@Test
	public void s2UnknownDigestModeSendsNoSignDataAndTheServersNegativeCodeComesBack() throws Exception {
		ok(api.genPKCS7MsgNonCertJNGJJ("POS", "10010001", "SIGN", "message".getBytes(), 1));
		HisuTSSCAPIResult gen = api.genPKCS7MsgNonCertJNGJJ("POS", "10010001", "SIGN", "message".getBytes(), 0);
		assertEquals(-1, gen.getErrCode());
		// A refused request leaves the PKCS7 message null.
		assertNull(gen.getPKCS7Msg());
		HisuTSSCAPIResult ver = api.verifyPKCS7MsgNonCertJNGJJ("POS", "10010001", "SIGN", "message".getBytes(),
				"MIIB", 0);
		assertEquals(-1, ver.getErrCode());
		// The server's error text is passed through word for word.
		assertEquals("field count or length does not match the body", ver.getErrMsg());
	}

	@Test
	public void c1CertificateInfoIsRead() throws Exception {
		HisuTSSCAPIResult r = api.readX509FileInfo("POS", "10010001", "CERT", 1);
		ok(r);
		assertTrue(r.getProperties("cerData").length() > 0);
		HisuTSSCAPIResult t = api.tsscWSTAPIGetCerType("CN=test");
		ok(t);
		// certType must be a single digit.
		assertTrue(t.getProperties("certType").matches("[0-9]"));
		try {
			// CERT is not accepted as a certificate key model here; the exception text must
			// mention keyModeID.
			api.exportCertInforAndRSA("POS", "10010001", "CERT", "1");
			assertTrue("key model must be a certificate model", false);
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("keyModeID"));
		}
	}

	@Test
	public void h1HashIsComputedByServer() throws Exception {
		HisuTSSCAPIResult r = api.calculateSM3Hash("abc");
		ok(r);
		assertTrue(r.getProperties("hash").matches("[0-9A-F]{64}"));
		// Algorithm "1" with "abc" and two empty trailing arguments must give a 64-hex digest.
		HisuTSSCAPIResult d = api.caculateHASH("1", "abc", "", "");
		ok(d);
		assertTrue(d.getProperties("digest").matches("[0-9A-F]{64}"));
	}
}
