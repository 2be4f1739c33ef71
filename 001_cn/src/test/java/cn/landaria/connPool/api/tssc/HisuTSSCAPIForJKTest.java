/*
 * Checks HisuTSSCAPIForJK PIN, MAC, data, key and CVV calls. The API is built once for the class
 * from a temporary config file. A positive error code counts as success, and results of one call
 * feed the next, such as a MAC into its verification and a key value into the even/odd check. The
 * negative code for a wrong MAC is checked exactly.
 */
package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.landaria.connPool.StandIn;

/** Jobs P3, M1, D1, D2, K1, K4 and V1 of HisuTSSCAPIForJK through a config file (first constructor). */
public class HisuTSSCAPIForJKTest {

	private static HisuTSSCAPIForJK api;

	@BeforeClass
	public static void configFile() throws Exception {
		File conf = File.createTempFile("server", ".conf");
		// deleteOnExit removes the file when the JVM ends, not when the class finishes.
		conf.deleteOnExit();
		FileWriter w = new FileWriter(conf);
		// The same keys as the other config-file tests, here with connNum=3.
		w.write("hsmip=" + StandIn.IP + "\nhsmport=" + StandIn.PORT + "\ntimeout=5\nconnNum=3\n");
		w.close();
		api = new HisuTSSCAPIForJK(conf.getPath(), "JKAP");
	}

	private static void ok(HisuTSSCAPIResultForJK r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void p3PinIsTranslatedBetweenZpks() throws Exception {
		HisuTSSCAPIResultForJK byZmk = api.transPinFromZpkByZmkToZpkJK("0001", "0123456789ABCDEF0123456789ABCDEF", "0002", "1234567890ABCDEF", 64);
		// Same source PIN block both ways; the two paths must give different destination blocks.
		HisuTSSCAPIResultForJK direct = api.transPinFromZpkToZpkJK("0001", "0002", "1234567890ABCDEF", "1", 64);
		ok(byZmk);
		ok(direct);
		assertTrue(byZmk.getDstPinBlock().matches("[0-9A-F]{16}"));
		assertNotEquals(byZmk.getDstPinBlock(), direct.getDstPinBlock());
	}

	@Test
	public void m1MacIsCalculatedAndVerified() throws Exception {
		HisuTSSCAPIResultForJK mac = api.calculateMacByKeyByZmkJK("0001", "0123456789ABCDEF", 8, "00112233", 16);
		ok(mac);
		assertTrue(mac.getMAC().matches("[0-9A-F]{16}"));
		ok(api.verifyMacByKeyByZmkJK("0001", "0123456789ABCDEF", 8, "00112233", mac.getMAC()));
		// An all-zero MAC must fail with exactly -10324 rather than a positive code.
		assertEquals(-10324, api.verifyMacByKeyByZmkJK("0001", "0123456789ABCDEF", 8, "00112233", "0000000000000000").getErrCode());
	}

	@Test
	public void d1AndD2DataIsEncryptedBySpecAndRandomKey() throws Exception {
		HisuTSSCAPIResultForJK spec = api.encryptDataBySpecKeyJK("0001", 8, "00112233", 64);
		ok(spec);
		assertTrue(spec.getCipherText().matches("[0-9A-F]{32}"));
		// Chinese data goes out in the charset its length was counted in
		ok(api.encryptDataBySpecKeyJK("0001", 8, "\u6d4b\u8bd5\u6570\u636e", 64));
		// Random-key encryption of the same data must not equal the spec-key cipher.
		HisuTSSCAPIResultForJK random = api.encryptDataByRandomKeyJK("0001", "0123456789ABCDEF0123456789ABCDEF", 8, "00112233", 64);
		ok(random);
		assertNotEquals(spec.getCipherText(), random.getCipherText());
	}

	@Test
	public void k1KeysAreAppliedAndChecked() throws Exception {
		HisuTSSCAPIResultForJK cvk = api.getCVKBySpecKeyJK("0001", 64, 16);
		ok(cvk);
		assertTrue(cvk.getCvk().matches("[0-9A-F]{32}") && cvk.getCheckValue().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResultForJK key = api.applyRandomKeyByZmkJK("0001", 16, 64, 64, 16);
		ok(key);
		// The key under the ZMK and the same key under the LMK must be different cipher texts.
		assertNotEquals(key.getKeyValue(), key.getKeyValueByLmk());
		// The ZMK-wrapped key value from applyRandomKeyByZmkJK is what the even/odd check
		// receives; it must answer with 32 hex digits.
		HisuTSSCAPIResultForJK odd = api.keyEvenOddCheckJK("0001", key.getKeyValue(), 64);
		ok(odd);
		assertTrue(odd.getKeyValueChecked().matches("[0-9A-F]{32}"));
	}

	@Test
	public void k4KeysGoFromZmkToTmk() throws Exception {
		HisuTSSCAPIResultForJK tmk = api.transKeyFromZmkToTmkJK("0001", "0002", "0123456789ABCDEF", "FEDCBA9876543210", 64);
		ok(tmk);
		assertTrue(tmk.getKeyByTmk().matches("[0-9A-F]{32}"));
		// Two keys are made at once, each under both the ZMK and the TMK with its own check value;
		// every pair must differ.
		HisuTSSCAPIResultForJK two = api.genDoubleKeysOutPutByZmkAndTmkJK(16, "0001", "0002", "0123456789ABCDEF", 64, 16, 64, 16);
		ok(two);
		assertNotEquals(two.getKeyByZmk(), two.getKeyByZmk01());
		assertNotEquals(two.getKeyByTmk(), two.getKeyByTmk01());
		assertTrue(two.getKeyCheckValue().matches("[0-9A-F]{16}") && two.getKeyCheckValue01().matches("[0-9A-F]{16}"));
		assertNotEquals(two.getKeyCheckValue(), two.getKeyCheckValue01());
	}

	@Test
	public void v1CvvIsCalculated() throws Exception {
		HisuTSSCAPIResultForJK cvv = api.calculateCVVBySpecKeyJK("0001", "6222021234567890", "2612", "101", 3);
		ok(cvv);
		assertTrue(cvv.getCVV().matches("[0-9]{3}"));
		// Changing the last PAN digit must change the CVV.
		assertNotEquals(cvv.getCVV(), api.calculateCVVBySpecKeyJK("0001", "6222021234567891", "2612", "101", 3).getCVV());
	}
}
