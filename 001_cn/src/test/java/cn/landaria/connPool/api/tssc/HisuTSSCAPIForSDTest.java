/*
 * Runs HisuTSSCAPIForSD PIN, MAC, data, digest, key export and print jobs, reading most reply
 * fields by name through getProperties. A positive error code counts as success, checked by ok.
 * The PIN block made with an account number becomes the input of the verify and translate calls.
 */
package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.landaria.connPool.StandIn;

/** Jobs P1, P3, P4, M1, D1, H1, K1 and X1 of HisuTSSCAPIForSD against the stand-in. */
public class HisuTSSCAPIForSDTest {

	private final HisuTSSCAPIForSD api = new HisuTSSCAPIForSD(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "SDNS");

	private static void ok(HisuTSSCAPIResult r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void p1PinIsGeneratedAndPrinted() throws Exception {
		HisuTSSCAPIResult pin = api.tsscGenPINAndPrint("SD", "0001", "EDK", 6, "6222021234567890", "1");
		ok(pin);
		// The property key is ciperPin, spelled as the code uses it.
		assertTrue(pin.getProperties("ciperPin").matches("[0-9A-F]{16}"));
	}

	@Test
	public void p3PinGoesFromZpkToEdk() throws Exception {
		HisuTSSCAPIResult pin = api.tsscTransPINFromZPKToEDK("SD", "0001", "ZPK", "SD", "0002", "EDK", "6222021234567890", "1234567890ABCDEF");
		ok(pin);
		assertTrue(pin.getProperties("ciperPin").matches("[0-9A-F]{16}"));
	}

	@Test
	public void p4PinGoesFromPkToEdkAndIsVerified() throws Exception {
		String cipher = "00112233445566778899AABBCCDDEEFF";
		// The two overloads differ only in the trailing account number.
		HisuTSSCAPIResult noAcc = api.tsscTransCHARPINFromPKToEDK("SD", "0001", "RSA", "SD", "0002", "EDK", "0", "1", cipher);
		HisuTSSCAPIResult acc = api.tsscTransCHARPINFromPKToEDK("SD", "0001", "RSA", "SD", "0002", "EDK", "0", "1", cipher, "6222021234567890");
		ok(noAcc);
		ok(acc);
		// the account number is one field more: another request, another PIN block
		assertNotEquals(noAcc.getProperties("ciperPin"), acc.getProperties("ciperPin"));
		// Verification is tried without and with the account number, both against the block made
		// with it.
		ok(api.tsscVerifyCHARPINFromPKToEDK("SD", "0001", "RSA", "SD", "0002", "EDK", "0", "1", cipher, acc.getProperties("ciperPin")));
		ok(api.tsscVerifyCHARPINFromPKToEDK("SD", "0001", "RSA", "SD", "0002", "EDK", "0", "1", cipher, acc.getProperties("ciperPin"), "6222021234567890"));
		// The block produced above is the input here, with the account number.
		HisuTSSCAPIResult pin = api.tsscTrnasPINFromPKToEDK("SD", "0001", "RSA", "SD", "0002", "EDK", "0", "1", acc.getProperties("ciperPin"), "6222021234567890");
		ok(pin);
		assertTrue(pin.getProperties("ciperPin").matches("[0-9A-F]{16}"));
	}

	@Test
	public void m1MacIsVerifiedThenMadeAgain() throws Exception {
		// Two ZAKs of different nodes, a MAC and two data parts go in; one 16-hex mac must come
		// out.
		HisuTSSCAPIResult mac = api.tsscVerifyMACThenGenNewMAC("SD", "0001", "ZAK", "SD", "0002", "ZAK", "0011223344556677", "00112233", "44556677");
		ok(mac);
		assertTrue(mac.getProperties("mac").matches("[0-9A-F]{16}"));
	}

	@Test
	public void d1DataIsEncryptedByEdk() throws Exception {
		HisuTSSCAPIResult enc = api.tsscDataEncryptByEDK("SD", "0001", "EDK", "6222021234567890", "0");
		ok(enc);
		assertTrue(enc.getProperties("cipherText").matches("[0-9A-F]{32}"));
	}

	@Test
	public void h1DigestsOfDataAndFile() throws Exception {
		HisuTSSCAPIResult data = api.tsscCalculateDigest("1", "abc");
		HisuTSSCAPIResult file = api.tsscCalculateFileDigest("1", "/data/abc.txt");
		ok(data);
		ok(file);
		assertTrue(data.getProperties("Digest").matches("[0-9A-F]{64}"));
		// The path string and the data "abc" must give different Digest values.
		assertNotEquals(data.getProperties("Digest"), file.getProperties("Digest"));
	}

	@Test
	public void k1KeyIsExportedAndX1FormatPrinted() throws Exception {
		HisuTSSCAPIResult key = api.tsscExportKey("SD", "0001", "ZMK");
		ok(key);
		assertTrue(key.getProperties("keyValue").matches("[0-9A-F]{32}") && key.getProperties("checkValue").matches("[0-9A-F]{16}"));
		// The format string is sent as given; only a positive code is required.
		ok(api.tsscPrintFormat(">L>001>002^P"));
	}
}
