/*
 * Checks HisuSOMSAPIForDP's MAC, encryption, translation, key, card-verify and card-key methods
 * against the StandIn server. Some tests chain calls, feeding a MAC to verification, cipher text
 * to decryption or to session-key decryption, and an applied key with its check value to storing.
 * ok accepts only a positive error code and gives the server's message otherwise, but returns
 * nothing, so tests keep the result to read its fields.
 */
package cn.landaria.connPool.api.soms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.api.smdp.HisuSMAPIResultForDP;

/** Jobs M1, D1, D2, K1, V1 and V4 of HisuSOMSAPIForDP against the stand-in. */
public class HisuSOMSAPIForDPJobsTest {

	private final HisuSOMSAPIForDP api = new HisuSOMSAPIForDP(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "HISU");

	private static void ok(HisuSMAPIResultForDP r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void m1MacIsComputedAndVerified() throws Exception {
		// The IV of 16 zero hex digits and the raw bytes of the data are sent.
		HisuSMAPIResultForDP mac = api.universalCalculateDataMACBySpecKey("621437", "DP", "ZAK", "1", "0000000000000000", "data 1".getBytes());
		ok(mac);
		assertTrue(mac.getMAC().matches("[0-9A-F]{16}"));
		// The data differs only in its last character, so the MACs must differ.
		assertNotEquals(mac.getMAC(), api.universalCalculateDataMACBySpecKey("621437", "DP", "ZAK", "1", "0000000000000000", "data 2".getBytes()).getMAC());
		// Verification gets the same key, IV and data that produced the MAC.
		ok(api.universalVerifyDataMACBySpecKey("621437", "DP", "ZAK", "1", "0000000000000000", "data 1".getBytes(), mac.getMAC()));
	}

	@Test
	public void d1DataIsEncryptedAndDecrypted() throws Exception {
		HisuSMAPIResultForDP enc = api.HisuEncryptDataBySpecKey("621437", "DP", "dpZEK", "1", 0, null, "0123456789ABCDEF");
		ok(enc);
		assertTrue(enc.getCipherText().matches("[0-9A-F]{32}"));
		// The cipher text from the call above is decrypted with the same key and mode.
		HisuSMAPIResultForDP dec = api.HisuDecryptDataBySpecKey("621437", "DP", "dpZEK", "1", 0, null, enc.getCipherText());
		ok(dec);
		// the plain text is read once as text and once as bytes out of the raw reply
		assertArrayEquals(dec.getPlainText().getBytes(), dec.getDataByBytes());
		HisuSMAPIResultForDP sm = api.smEncryptDataBySpecKey("621437", "DP", "dpZEK", "1", "0", null, "0123456789ABCDEF".getBytes());
		ok(sm);
		assertTrue(sm.getCipherText().matches("[0-9A-F]{32}"));
	}

	@Test
	public void d1FieldCountFollowsTheIV() throws Exception {
		// the IV is counted (7 fields) whenever it is sent, whatever the mode
		ok(api.HisuEncryptDataBySpecKey("621437", "DP", "dpZEK", "1", 1, "0000000000000000", "0123456789ABCDEF"));
		ok(api.HisuEncryptDataBySpecKey("621437", "DP", "dpZEK", "1", 1, null, "0123456789ABCDEF"));
		ok(api.HisuEncryptDataBySpecKey("621437", "DP", "dpZEK", "1", 0, "0000000000000000", "0123456789ABCDEF"));
	}

	@Test
	public void d2DataIsTranslatedAndDecryptedBySessionKey() throws Exception {
		HisuSMAPIResultForDP ab = api.HisuEncryptDataFromKeyAToKeyB("621437", "DP", "dpZEK", "1", "621437", "PS", "TK", "1", 0, 0, null, "0123456789ABCDEF");
		ok(ab);
		assertTrue(ab.getCipherText().matches("[0-9A-F]{32}"));
		// The translated cipher text from KeyB becomes input to session-key decryption with MDK
		// and ATC 0004.
		HisuSMAPIResultForDP sk = api.universalDecryptDataBySessionKey("621437", "DP", "MDK", "1", "0011002213763700", "0004", "0", null, ab.getCipherText());
		ok(sk);
		assertTrue(sk.getPlainText().matches("[0-9A-F]{32}"));
	}

	@Test
	public void k1KeysAreGeneratedAppliedAndStored() throws Exception {
		HisuSMAPIResultForDP gen = api.universalGenKeyByZMK("621437", "DP", "ZMK", "1", "0");
		ok(gen);
		HisuSMAPIResultForDP key = api.universalApplyKeyByZMK("621437", "DP", "ZAK", "1", "621437", "DP", "ZMK", "1");
		ok(key);
		assertTrue(key.getKeyValue().matches("[0-9A-F]+") && key.getCheckValue().matches("[0-9A-F]{16}"));
		// A newly generated key and an applied key must not share a check value.
		assertNotEquals(gen.getCheckValue(), key.getCheckValue());
		// The key value and check value from the apply call are stored back unchanged.
		ok(api.universalStoreKeyByZMK("621437", "DP", "ZAK", "1", "621437", "DP", "ZMK", "1", key.getKeyValue(), key.getCheckValue()));
	}

	@Test
	public void v1CardVerifyValueInBothAlgorithms() throws Exception {
		HisuSMAPIResultForDP des = api.HisuGetICCardVerifyValue("621437", "DP", "CVK", "1", "6223220000000094", "2512", "201");
		ok(des);
		assertTrue(des.getCardVerifyValue().matches("[0-9]{3}"));
		HisuSMAPIResultForDP sm = api.getICCardVerifyValueSM("621437", "DP", "CVK", "1", "6223220000000094", "2512", "201");
		ok(sm);
		assertTrue(sm.getCardVerifyValue().matches("[0-9]{3}"));
	}

	@Test
	public void v4CardKeysInBothAlgorithms() throws Exception {
		// the DES/RSA calls return the key under keyValueByKEK, the SM calls under keyValueByKey
		HisuSMAPIResultForDP udk = api.HisuGenICCUDKs("621437", "KMC", "MDK-Ac-Seed", "1", "621437", "DP", "dpZEK", "1", "0123456789012345", 0);
		ok(udk);
		assertTrue(udk.getKeyValueByKEK().matches("[0-9A-F]{32}") && udk.getCheckValue().matches("[0-9A-F]{16}"));
		HisuSMAPIResultForDP sm = api.genICCUDKSM("621437", "KMC", "MDK-Ac-Seed", "1", "621437", "DP", "dpZEK", "1", "0123456789012345", "0");
		ok(sm);
		assertTrue(sm.getKeyValueByKey().matches("[0-9A-F]{32}"));
		HisuSMAPIResultForDP sm2 = api.genICCSM2("621437", "icc", "621437", "DP", "dpZEK", "1", "0");
		ok(sm2);
		assertTrue(sm2.getPk().matches("[0-9A-F]{128}"));
	}
}
