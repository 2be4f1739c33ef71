/*
 * JUnit checks, with no server, that digests, SM3 over a Z value from an SM2 public key, log
 * masking and hex conversion give fixed results. zThenSm3 and sm3 compute the expected SM3 values
 * with the library's SM3Digest and curve parameters, not with the code under test.
 */
package cn.landaria.connPool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import cn.landaria.connPool.SM2.SM2UtilTest;
import cn.landaria.connPool.api.HisuTSSCAPISoft.HisuTSSCAPISoft;
import cn.landaria.connPool.api.softwareAlgorithm.HisuSasAPI;
import cn.landaria.connPool.api.softwareAlgorithm.HisuSasResult;
import cn.landaria.connPool.commons.SensitiveInformationConfig;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;

/** Local jobs L1 (hashing) and L4 (encoding and masking); no server. */
public class LocalHashEncodingJobsTest {

	/**
	 * The ASCII bytes "abc", the digest input used throughout.
	 */
	private static final byte[] ABC = { 'a', 'b', 'c' };

	@Test
	public void l1DigestsMatchKnownValues() throws Exception {
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", HashArithmetic.SHA1(ABC));
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", HashArithmetic.SHA256(ABC));
		assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0", HashArithmetic.SM3(ABC));

		HisuTSSCAPISoft soft = new HisuTSSCAPISoft();
		// The soft API returns raw digest bytes, so they are hex-encoded in lower case before
		// comparing. calcHashDigest matches SHA-1.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(soft.calcHashDigest("abc")));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(soft.calcHashDigest(ABC, 3)));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(soft.calcSM3Digest("abc")));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(soft.calcSM3Digest(ABC, 3)));
		// only the first lenOfData bytes of a longer buffer are digested
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(soft.calcHashDigest("abcdef".getBytes(), 3)));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(soft.calcSM3Digest("abcdef".getBytes(), 3)));

		// MD5 of "9999/" + input + the fixed suffix
		HisuSasResult md5 = new HisuSasAPI().hisuGetSZBankMd5Digest("60001653063/000001aaa111");
		assertEquals("7611AC8C0D21B6704925AD5380BF12BF", md5.GetData());
		// The error code is expected to equal 32, the hex length of the digest.
		assertEquals(32, md5.GetErrCode());
		assertEquals("A83116B02C37B0872270C4697C926ACA", new HisuSasAPI().hisuGetSZBankMd5Digest("abc").GetData());
	}

	@Test
	public void l1Sm3WithPublicKeyHashesTheStandardZValue() throws Exception {
		String xy = "4218FC03032A6CE6B1E591D410E87692E1682589DB659DA16C328D2108EFFE85"
				+ "8A3ABFC61B552632D21F91B34AB5B79E2442D11CB20E9585E2513BC3725AD7A6";
		// With no ID given, the two-argument SM3 must use "1234567812345678" (16 bytes, ENTL
		// 0x0080).
		String expected = zThenSm3("1234567812345678", xy);
		assertEquals(expected, HashArithmetic.SM3(ABC, xy));
		// The key may come as X‖Y, as 04‖X‖Y, or with the fixed DER header before 04‖X‖Y, and all
		// forms must hash alike.
		assertEquals(expected, HashArithmetic.SM3(ABC, "04" + xy));
		String derHead = "3059301306072A8648CE3D020106082A811CCF5501822D03420004";
		assertEquals(expected, HashArithmetic.SM3(ABC, derHead + xy));
		assertEquals(expected, HashArithmetic.SM3(ABC, "1234567812345678", derHead + xy));
		assertEquals(expected, HashArithmetic.SM3(ABC, "1234567812345678", "04" + xy));
		assertEquals(expected, HashArithmetic.SM3(ABC, "1234567812345678", xy));
		// Dropping two hex digits leaves 126, a length no accepted form has, so null is expected.
		assertNull(HashArithmetic.SM3(ABC, xy.substring(2)));
		// ENTL is the bit length of the ID: 0x0090 for an 18-byte ID
		assertEquals(zThenSm3("ALICE123@YAHOO.COM", xy), HashArithmetic.SM3(ABC, "ALICE123@YAHOO.COM", "04" + xy));
	}

	/** Z = SM3(ENTL ‖ ID ‖ a ‖ b ‖ Gx ‖ Gy ‖ x ‖ y) with the curve of GB/T 32918.5, then SM3(Z ‖ text). */
	private static String zThenSm3(String id, String xy) {
		X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
		// ENTL is the ID length in bits as two big-endian bytes: 16 characters × 8 = 128 gives
		// {0x00, 0x80}.
		byte[] entl = { (byte) (id.length() * 8 >> 8), (byte) (id.length() * 8) };
		// The curve constants a, b, Gx and Gy encode as 32 bytes each. With the 64-byte x‖y, Z
		// hashes 2 + ID length + 192 bytes.
		byte[] z = sm3(Arrays.concatenate(new byte[][] { entl, id.getBytes(),
				p.getCurve().getA().getEncoded(), p.getCurve().getB().getEncoded(),
				p.getG().getAffineXCoord().getEncoded(), p.getG().getAffineYCoord().getEncoded(), Hex.decode(xy) }));
		// Upper-cased to match the hex output of HashArithmetic.
		return Hex.toHexString(sm3(Arrays.concatenate(z, ABC))).toUpperCase();
	}

	private static byte[] sm3(byte[] in) {
		SM3Digest d = new SM3Digest();
		d.update(in, 0, in.length);
		byte[] out = new byte[32];
		d.doFinal(out, 0);
		return out;
	}

	@Test
	public void l4PlainPinIsMaskedInLogMessages() throws Exception {
		// The message is a three-digit pair count, then name and value, each as a four-digit
		// length plus text. Only the plainPin value should become '*' of equal length.
		String msg = "002" + "0006nodeID000810010001" + "0008plainPin0006123456";
		String masked = new SensitiveInformationConfig().replaceSensitiveInfo(msg, msg.length());
		assertEquals("002" + "0006nodeID000810010001" + "0008plainPin0006******", masked);

		// "密码" is 4 GBK bytes, which matches its prefix 0004. The length argument is a GBK byte
		// count, and four '*' are expected.
		String gbk = "001" + "0008plainPin0004" + "密码";
		int len = gbk.getBytes("GBK").length;
		assertEquals("001" + "0008plainPin0004" + "****", new SensitiveInformationConfig().replaceSensitiveInfo(gbk, len));

		// With no plainPin field, the message must come back unchanged.
		String noPin = "001" + "0006nodeID000810010001";
		assertEquals(noPin, new SensitiveInformationConfig().replaceSensitiveInfo(noPin, noPin.length()));
	}

	@Test
	public void l4HexTextConvertsBothWays() {
		byte[] raw = { 0x0A, (byte) 0xFF, 0x00, 0x7B };
		// toHexString writes lower case, and toByteArray accepts upper case. Both give null on
		// empty input.
		assertEquals("0aff007b", SM2UtilTest.toHexString(raw));
		assertArrayEquals(raw, SM2UtilTest.toByteArray("0AFF007B"));
		assertNull(SM2UtilTest.toHexString(new byte[0]));
		assertNull(SM2UtilTest.toByteArray(""));
	}
}
