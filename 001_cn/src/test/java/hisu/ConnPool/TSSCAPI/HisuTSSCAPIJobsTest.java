/*
 * Runs each job of the pooled HisuTSSCAPI once against the server at StandIn.IP and StandIn.PORT,
 * and checks the shape of each result with regular expressions. writeConfig builds one client from
 * a temporary config file before any test runs, and every test then shares that static client.
 * Where a job has a matching check, such as a MAC, PIN offset or CVV verify, the test passes in
 * the value that the calculation just returned. Where an input is optional, the test compares the
 * results with and without it.
 */
package hisu.ConnPool.TSSCAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.landaria.connPool.StandIn;

/** Jobs of the old pooled HisuTSSCAPI against the stand-in, through a config file with a 4-digit message head. */
@SuppressWarnings("deprecation")
public class HisuTSSCAPIJobsTest {

	private static HisuTSSCAPI api;

	@BeforeClass
	public static void writeConfig() throws Exception {
		File conf = File.createTempFile("server", ".conf");
		// deleteOnExit removes the file only when the JVM exits, so the file still exists for the
		// whole test run.
		conf.deleteOnExit();
		FileWriter w = new FileWriter(conf);
		// One key per line; hsmmesslen=4 and connType=0 are the settings this class runs under,
		// while SplitReplyTest uses connType 1.
		w.write("hsmip=" + StandIn.IP + "\nhsmport=" + StandIn.PORT + "\ntimeout=5\nconnType=0\nhsmmesslen=4\n");
		w.close();
		api = new HisuTSSCAPI(conf.getPath(), "TSSC");
	}

	private static void ok(HisuTSSCAPIResult r) {
		// A result passes only when errCode is above zero. HisuTSSCAPIReturnCodeTest shows that a
		// successful reply gives a positive code (30 there) and that any non-zero server code
		// gives a negative one. The message carries both the code and the text, so a failure shows
		// both.
		assertTrue(r.getErrCode() + " " + r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void p1PinIsEncryptedUnderZpk() throws Exception {
		HisuTSSCAPIResult a = api.encryptPinByZPK("ATM", "atm01", "ZPK", "6222000012345678", "123456");
		ok(a);
		assertTrue(a.getCipherText().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResult b = api.calculateCipherPinByZPK("ATM", "atm01", "ZPK", "6222000012345678", "654321");
		ok(b);
		// The two calls encrypt different PINs for the same card and key, so equal results would
		// fail the test.
		assertNotEquals(a.getCipherText(), b.getPinBlock());
	}

	@Test
	public void p2PinIsDecryptedUnderZpk() throws Exception {
		HisuTSSCAPIResult r = api.decryptPinByZPK("ATM", "atm01", "ZPK", "6222000012345678", "0123456789ABCDEF");
		ok(r);
		// The decrypted PIN is checked only for being six digits, not for any particular value.
		assertTrue(r.getPlainText().matches("[0-9]{6}"));
	}

	@Test
	public void p3PinBlockIsTranslated() throws Exception {
		HisuTSSCAPIResult z = api.transPinBlockFromZPKToZPK("ATM", "atm01", "ZPK", "CUPS", "cups01", "ZPK",
				"6222000012345678", "6222000012345678", "0123456789ABCDEF");
		ok(z);
		assertTrue(z.getPinBlock().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResult t = api.transPinBlockFromTPKToZPK("POS", "pos01", "TPK", "cups01", "ZPK",
				"6222000012345678", "0123456789ABCDEF");
		ok(t);
		assertTrue(t.getPinBlock().matches("[0-9A-F]{16}"));
	}

	@Test
	public void p4PinBlockIsTranslatedFromPublicKey() throws Exception {
		HisuTSSCAPIResult r = api.transPinBlockFromPKToZPK("EBANK", "web01", "RSA", "CUPS", "cups01", "ZPK",
				"00112233445566778899AABBCCDDEEFF", "6222000012345678");
		ok(r);
		assertTrue(r.getPinBlock().matches("[0-9A-F]{16}"));
	}

	@Test
	public void p6IbmOffsetIsCalculatedAndVerified() throws Exception {
		HisuTSSCAPIResult c = api.calculateIBMPinOffsetFromZPKToPVK("ATM", "atm01", "ZPK", "HOST", "host01", "PVK",
				"6222000012345678", "6222000012345678", "0123456789ABCDEF");
		ok(c);
		assertTrue(c.getPinOffset().matches("[0-9]{12}"));
		// The verify call gets the offset that was just calculated from the same inputs, so it
		// must succeed.
		ok(api.verifyIBMPinOffsetFromZPKToPVK("ATM", "atm01", "ZPK", "HOST", "host01", "PVK",
				"6222000012345678", "6222000012345678", "0123456789ABCDEF", c.getPinOffset()));
		HisuTSSCAPIResult p = api.calculateIBMPinOffsetByPVK("HOST", "host01", "PVK", "6222000012345678", "123456");
		ok(p);
		assertTrue(p.getPinOffset().matches("[0-9]{12}"));
	}

	@Test
	public void m1MacIsCalculatedAndChecked() throws Exception {
		HisuTSSCAPIResult mac = api.calculateKeyMACOfUPayBySpecKey("CUPS", "cups01", "ZMK", "00112233445566778899AABBCCDDEEFF", "0123456789");
		ok(mac);
		// Checking the MAC that the calculation returned, with the same key and data, must pass.
		ok(api.verifyKeyMACOfUPayBySpecKey("CUPS", "cups01", "ZMK", "00112233445566778899AABBCCDDEEFF", "0123456789", mac.getMAC()));
		// the verify methods compare the server's MAC with the given one themselves
		assertEquals(-10324, api.verifyKeyMACOfUPayBySpecKey("CUPS", "cups01", "ZMK",
				"00112233445566778899AABBCCDDEEFF", "0123456789", "0000000000000000").getErrCode());

		// the POS MAC sends the XOR of the 16-digit blocks of the data, padded with zeros
		String a = api.calculatePosMacByZak("POS", "pos01", "ZAK", 0, "0123456789ABCDEF0100", "1").getMAC();
		// Worked example: 0123456789ABCDEF0100 pads to 0123456789ABCDEF0100000000000000, and its
		// two blocks XOR to 0023456789ABCDEF, which this call sends directly, so both MACs match.
		String b = api.calculatePosMacByZak("POS", "pos01", "ZAK", 0, "0023456789ABCDEF", "1").getMAC();
		assertTrue(a.matches("[0-9A-F]{16}"));
		assertEquals(a, b);
		byte[] data = "payment 100.00".getBytes("GBK");
		HisuTSSCAPIResult bytes = api.calculateDataMACBySpecKeyBytes("POS", "pos01", "ZAK", 1, data, data.length);
		ok(bytes);
		// The bytes path, given different data, must give a MAC that differs from the POS MAC
		// above.
		assertNotEquals(a, bytes.getMAC());
	}

	@Test
	public void d1DataIsEncryptedAndDecrypted() throws Exception {
		HisuTSSCAPIResult enc = api.encryptDataBySpecKey("APP", "app01", "ZEK", 1, 1, null, "hello");
		ok(enc);
		assertTrue(enc.getCipherText().matches("[0-9A-F]{32}"));
		// The cipher text from the encrypt call is fed back in; the test checks only that a
		// 32-hex-digit result comes back.
		HisuTSSCAPIResult dec = api.decryptDataBySpecKey("APP", "app01", "ZEK", 1, 0, null, enc.getCipherText());
		ok(dec);
		assertTrue(dec.getPlainText().matches("[0-9A-F]{32}"));
		byte[] plain = "hello".getBytes("GBK");
		HisuTSSCAPIResult bytes = api.encryptDataBySpecKeyBytes("APP", "app01", "ZEK", 1, 1, null, plain, plain.length);
		ok(bytes);
		// the text and the bytes path send the same request
		assertEquals(enc.getCipherText(), bytes.getCipherText());
		// a Chinese node goes out in the charset its length was counted in
		ok(api.encryptDataBySpecKey("APP", "\u8282\u70b9", "ZEK", 1, 1, null, "hello"));
		// secuMode 6 without derivation sends neither dispData nor SKGene: 8 fields
		ok(api.encryptDataBySpecKeyOfPBOC10("APP", "app01", "ZEK", "1", 6, "1", 0, null, null, "hello"));
	}

	@Test
	public void k1KeysAreAppliedReadAndStored() throws Exception {
		HisuTSSCAPIResult created = api.createKeyInstanceThenExpZMKByZMK("APP", "app01", "ZMK", "app01", "BANK", "bank01", "ZMK");
		ok(created);
		assertTrue(created.getKeyValue().matches("[0-9A-F]{32,}") && created.getCheckValue().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResult read = api.readKeyByZMK("APP", "app01", "ZMK");
		ok(read);
		ok(api.applyKeyByZMK("APP", "app01", "ZPK", "bank01", "ZMK"));
		ok(api.applyZMKByZMK("APP", "app01", "ZMK"));
		// Stores the key value and check value that readKeyByZMK returned, so this step depends on
		// the read above succeeding.
		ok(api.storeKeyByZMK("APP", "app01", "ZPK", "BANK", "bank01", "ZMK", read.getKeyValue(), read.getCheckValue()));
	}

	@Test
	public void k2ZmkIsImportedFromPublicKey() throws Exception {
		HisuTSSCAPIResult r = api.applyZMKByRSA("APP", "app01", "ZMK", "BANK", "bank01", "RSA", "00112233445566778899AABBCCDDEEFF");
		ok(r);
		assertTrue(r.getKeyValue().matches("[0-9A-F]{32,}") && r.getCheckValue().matches("[0-9A-F]{16}"));
	}

	@Test
	public void k3RsaPairsAreMade() throws Exception {
		HisuTSSCAPIResult pk = api.applyRSA("APP", "app01", "RSA", 1024);
		ok(pk);
		// A DER SEQUENCE starts with the byte 0x30, so this checks that the public key comes back
		// DER-encoded in hex.
		assertTrue(pk.getPK().startsWith("30"));
		HisuTSSCAPIResult pair = api.genThirdPartyRSA("APP", "app01", "RSA", 1024, 65537, "APP", "app01", "ZEK", 0);
		ok(pair);
		assertEquals(pk.getPK(), pair.getPKByDER());
		assertTrue(pair.getdOfVK().matches("[0-9A-F]+") && pair.getIqmpOfVK().matches("[0-9A-F]+"));
	}

	@Test
	public void v1CvvIsCalculatedAndVerified() throws Exception {
		HisuTSSCAPIResult cvv = api.calculateCVVBySpecKey("CARD", "card01", "CVK", "6222000012345678", "2812", "101");
		ok(cvv);
		assertTrue(cvv.getCVV().matches("[0-9]{3}"));
		// Verifies the CVV that was just calculated from the same arguments.
		ok(api.verifyCVVBySpecKey("CARD", "card01", "CVK", "6222000012345678", "2812", "101", cvv.getCVV()));
	}

	@Test
	public void v2TcAndArqcAreVerified() throws Exception {
		ok(api.verifyTC("CARD", "card01", "MDK-AC", "1", "6222000012345678", "0001", "0000000010000156", "0123456789ABCDEF"));
		// dataToARQC is optional: the field count follows it
		HisuTSSCAPIResult with = api.verifyARQCThenGenARPC("CARD", "card01", "MDK-AC", "1", "6222000012345678", "0001",
				"0000000010000156", "0123456789ABCDEF", "00");
		HisuTSSCAPIResult without = api.verifyARQCThenGenARPC("CARD", "card01", "MDK-AC", "1", "6222000012345678", "0001",
				null, "0123456789ABCDEF", "00");
		ok(with);
		ok(without);
		assertTrue(with.getMAC().matches("[0-9A-F]{16}"));
		// Passing null for dataToARQC changes the request's field count, so the two MACs must
		// differ.
		assertNotEquals(with.getMAC(), without.getMAC());
	}

	@Test
	public void v3IssuerScriptIsEncryptedAndMacked() throws Exception {
		// the IV is optional: the field count follows it
		HisuTSSCAPIResult withIV = api.encryptICCScript("CARD", "card01", "MDK-ENC", "1", "6222000012345678", "0001", 1,
				"0000000000000000", "0123456789ABCDEF");
		HisuTSSCAPIResult noIV = api.encryptICCScript("CARD", "card01", "MDK-ENC", "1", "6222000012345678", "0001", 0,
				null, "0123456789ABCDEF");
		ok(withIV);
		ok(noIV);
		// Leaving out the IV (flag 0 and null) changes the request, so the two cipher texts must
		// differ.
		assertNotEquals(withIV.getCipherText(), noIV.getCipherText());
		HisuTSSCAPIResult mac = api.genICCScriptMAC("CARD", "card01", "MDK-MAC", "1", "6222000012345678", "0001", 1,
				"0000000000000000", "84DA9F790A0000000010000000");
		ok(mac);
		assertTrue(mac.getMAC().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResult pin = api.encryptICCPIN("CARD", "card01", "MDK-ENC", "1", "6222000012345678", "0001", 0,
				null, "0612345FFFFFFFFF");
		ok(pin);
		// The encrypted ICC PIN is checked for 32 hex digits, twice the length of the 16-digit PIN
		// data given.
		assertTrue(pin.getPinBlock().matches("[0-9A-F]{32}"));
	}
}
