/*
 * Tests HisuTSSCAPI hash MAC, PBOC data encryption, POS terminal master key and digest calls.
 * Remote calls go to the StandIn address, and a positive error code counts as success. The digest
 * methods at the end are compared with fixed hex strings, including when only a prefix of a longer
 * buffer is to be digested.
 */
package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import cn.landaria.connPool.StandIn;

/** Jobs M1, K4 and L1 of HisuTSSCAPI against the stand-in. */
public class HisuTSSCAPICoreJobsTest {

	private final HisuTSSCAPI api = new HisuTSSCAPI(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "TSSC");

	@Test
	public void m1HashMacIsComputedAndVerified() throws Exception {
		// GBK bytes; the length passed with them is the array length.
		byte[] data = "transfer 100.00 to 6222".getBytes("GBK");
		HisuTSSCAPIResult mac = api.calculateHashMACBySpecKeyBytes("POS", "10010001", "ZAK", 1, data, data.length);
		assertTrue(mac.getErrMsg(), mac.getErrCode() > 0);
		assertTrue(mac.getMAC().matches("[0-9A-F]{16}"));

		byte[] other = "transfer 900.00 to 6222".getBytes("GBK");
		HisuTSSCAPIResult mac2 = api.calculateHashMACBySpecKeyBytes("POS", "10010001", "ZAK", 1, other, other.length);
		// Changing one character of the data must change the MAC.
		assertNotEquals(mac.getMAC(), mac2.getMAC());

		// Verification reuses the key, the data and the 16-hex MAC from the first call.
		HisuTSSCAPIResult verified = api.verifyHashMACBySpecKeyBytes("POS", "10010001", "ZAK", 1, data, data.length, mac.getMAC());
		assertTrue(verified.getErrMsg(), verified.getErrCode() > 0);
	}

	@Test
	public void d1Pboc10CountsOnlyTheFieldsItSends() throws Exception {
		// secuMode 6 without derivation sends neither dispData nor SKGene: 8 fields
		HisuTSSCAPIResult r = api.encryptDataBySpecKeyOfPBOC10("APP", "app01", "ZEK", "1", 6, "1", 0, null, null, "hello");
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void m1HashMacDigestFollowsKeyModel() throws Exception {
		byte[] data = "abc".getBytes("GBK");
		// keyModelID starting with R hashes with SHA-1, any other with SM3: the requests differ.
		String sm3 = api.calculateHashMACBySpecKeyBytes("POS", "10010001", "ZAK", 1, data, data.length).getMAC();
		String sha1 = api.calculateHashMACBySpecKeyBytes("POS", "10010001", "RAK", 1, data, data.length).getMAC();
		assertNotEquals(sm3, sha1);
	}

	@Test
	public void k4PosTmkIsCreatedAndImported() throws Exception {
		HisuTSSCAPIResult tmk = api.createPosKeyAndOutputTmk("POS", "10010001", "TMK", "POS", "10010002", "ZMK", "TERM");
		assertTrue(tmk.getErrMsg(), tmk.getErrCode() > 0);
		// The TMK comes back as 32 hex digits with a 16-digit check value.
		assertTrue(tmk.getKeyValue().matches("[0-9A-F]{32}"));
		assertTrue(tmk.getCheckValue().matches("[0-9A-F]{16}"));

		HisuTSSCAPIResult in = api.tsscInputPosTmk(tmk.getKeyValue(), tmk.getCheckValue());
		assertTrue(in.getErrMsg(), in.getErrCode() > 0);
		// An empty check value is accepted as well.
		HisuTSSCAPIResult noCheck = api.tsscInputPosTmk(tmk.getKeyValue(), "");
		assertTrue(noCheck.getErrMsg(), noCheck.getErrCode() > 0);
	}

	@Test
	public void l1DigestsMatchKnownValues() throws Exception {
		// The expected values are the SHA-1 and SM3 digests of the three bytes "abc".
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(api.calcHashDigest("abc")));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				Hex.toHexString(api.calcSM3Digest("abc".getBytes(), 3)));
		// only the first lenOfData bytes of a longer buffer are digested
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(api.calcHashDigest("abcdef".getBytes(), 3)));
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(api.calcSM3Digest("abcdef".getBytes(), 3)));
	}
}
