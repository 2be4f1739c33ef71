/*
 * Runs the PIN jobs and the MAC jobs of HisuTSSCAPI against the server at StandIn.IP and
 * StandIn.PORT. Most checks test the shape of a reply with a regular expression, not an exact
 * value. Some tests chain calls: the offset from the calculate call goes into the verify call. The
 * MAC from calculateDataMACBySpecKey is used to build the expected draft value. ok() accepts only
 * a positive error code, so jobs that report success as 0 are checked directly.
 */
package cn.landaria.connPool.api.tssc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.landaria.connPool.StandIn;

/** PIN jobs P1-P7 and the draft-MAC path of M1 of the merged HisuTSSCAPI against the stand-in. */
public class HisuTSSCAPIPinMacJobsTest {

	/**
	 * JUnit 4 makes a new test object for each test method, so each test gets its own api object
	 * built from these constructor arguments.
	 */
	private final HisuTSSCAPI api = new HisuTSSCAPI(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "TSSC");

	/**
	 * Zero and negative codes both fail here, and errMsg becomes the assertion message.
	 */
	private static void ok(HisuTSSCAPIResult r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
	}

	@Test
	public void p1PinIsEncryptedUnderZpk() throws Exception {
		HisuTSSCAPIResult a = api.calculateCipherPinByZPK("POS", "10010001", "ZPK", "6222020200112233", "123456");
		// The card and key are the same and only the PIN differs, so different blocks show that
		// the PIN reaches the cipher.
		HisuTSSCAPIResult b = api.calculateCipherPinByZPK("POS", "10010001", "ZPK", "6222020200112233", "654321");
		ok(a);
		// Sixteen uppercase hex characters make one 64-bit block.
		assertTrue(a.getPinBlock().matches("[0-9A-F]{16}"));
		assertNotEquals(a.getPinBlock(), b.getPinBlock());
	}

	@Test
	public void p2PinIsDecrypted() throws Exception {
		HisuTSSCAPIResult r = api.decryptPinByZPK("POS", "10010001", "ZPK", "6222020200112233", "0123456789ABCDEF");
		ok(r);
		// The reply is only checked to be six digits, not a particular PIN.
		assertTrue(r.getPlainText().matches("[0-9]{6}"));
	}

	@Test
	public void p3PinIsTranslatedWithSevenOrNineFields() throws Exception {
		// same account and design: 7 fields; otherwise the two accounts and keys make 9
		ok(api.transPinBlockFromZPKToZPK("POS", "10010001", "ZPK", "POS", "10010002", "ZPK2",
				"6222020200112233", "6222020200112233", "0123456789ABCDEF"));
		// The destination system and account differ here, which per the comment above makes the
		// 9-field form.
		HisuTSSCAPIResult r = api.transPinBlockFromZPKToZPK("POS", "10010001", "ZPK", "ATM", "10010002", "ZPK2",
				"6222020200112233", "6222020200445566", "0123456789ABCDEF");
		ok(r);
		assertTrue(r.getPinBlock().matches("[0-9A-F]{16}"));
	}

	@Test
	public void p4PinEncryptedLocallyWithDownloadedSm2KeyIsTranslated() throws Exception {
		// The PIN is passed in clear with the SM2 key name, and only the format of the block that
		// comes back is checked.
		HisuTSSCAPIResult r = api.transPinBlockFromLocalPKToZPK("POS", "10010001", "SM2", "POS", "10010002", "ZPK",
				"123456", "6222020200112233");
		ok(r);
		assertTrue(r.getPinBlock().matches("[0-9A-F]{16}"));
	}

	@Test
	public void p5PinBlockIsTurnedIntoMd5() throws Exception {
		HisuTSSCAPIResult r = api.phoneBankTransPinBlockFromZPKToMD5("POS", "10010001", "ZPK", "6222020200112233",
				"0123456789ABCDEF");
		ok(r);
		// Thirty-two hex characters are 128 bits, the size of an MD5 value.
		assertTrue(r.getProperties("MD5").matches("[0-9A-F]{32}"));
	}

	@Test
	public void p6IbmOffsetIsCalculatedAndVerified() throws Exception {
		HisuTSSCAPIResult r = api.calculateIBMPinOffsetFromZPKToPVK("POS", "10010001", "ZPK", "POS", "10010001", "PVK",
				"6222020200112233", "6222020200112233", "0123456789ABCDEF");
		ok(r);
		assertTrue(r.getPinOffset().matches("[0-9]{12}"));
		// The offset just returned is passed back as the last argument, so this is a round trip on
		// the same accounts and keys.
		ok(api.verifyIBMPinOffsetFromZPKToPVK("POS", "10010001", "ZPK", "POS", "10010001", "PVK",
				"6222020200112233", "6222020200112233", "0123456789ABCDEF", r.getPinOffset()));
	}

	@Test
	public void p6OldHostPinChecksPinAndDateBeforeSending() throws Exception {
		ok(api.calculateciperPinByOldHostZGBank("123456", "20261217"));
		// the clear block is 16 characters for every accepted length
		ok(api.calculateciperPinByOldHostZGBank("1234", "20261217"));
		ok(api.calculateciperPinByOldHostZGBank("123456789012", "20261217"));
		// From these cases, -1 marks a wrong length (a 3-digit PIN or a 6-character date) and -2
		// marks a non-digit character.
		assertEquals(-1, api.calculateciperPinByOldHostZGBank("123", "20261217").getErrCode());
		assertEquals(-2, api.calculateciperPinByOldHostZGBank("12345a", "20261217").getErrCode());
		assertEquals(-1, api.calculateciperPinByOldHostZGBank("123456", "261217").getErrCode());
		assertEquals(-2, api.calculateciperPinByOldHostZGBank("123456", "2026121x").getErrCode());
	}

	@Test
	public void p7WeakPinIsCheckedWhileTranslating() throws Exception {
		// The last argument 1 goes to the weak-PIN check.
		HisuTSSCAPIResult r = api.transPinBlockFromZPKToZPKWithWeekPinCheck("POS", "10010001", "ZPK", "ATM", "10010002",
				"ZPK2", "6222020200112233", "6222020200445566", "0123456789ABCDEF", 1);
		ok(r);
		assertTrue(r.getPinBlock().matches("[0-9A-F]{16}"));
		HisuTSSCAPIResult s = api.judgStrongPwd("POS", "10010001", "ZPK", "6222020200112233", "0123456789ABCDEF",
				"20261217");
		ok(s);
		// strongPwd is a single digit.
		assertTrue(s.getProperties("strongPwd").matches("[0-9]"));
	}

	@Test
	public void m1DraftMiyaIsTwelveDigitsOfTheMacAndIsVerifiedLocally() throws Exception {
		HisuTSSCAPIResult mac = api.calculateDataMACBySpecKey("POS", "10010001", "ZAK", 1, "8A1E463C4D07625B");
		// The MAC and the draft are made with the same key, mode and data, so the draft can be
		// derived from the MAC.
		HisuTSSCAPIResult miya = api.calculateDraftMiyaBySpecKey("POS", "10010001", "ZAK", 1, "8A1E463C4D07625B");
		ok(miya);
		// digits of the MAC first, then each letter as its distance from 'A'
		StringBuilder want = new StringBuilder(mac.getMAC().replaceAll("[^0-9]", ""));
		for (char c : mac.getMAC().replaceAll("[0-9]", "").toCharArray()) {
			want.append(c - 'A');
		}
		// For a MAC of, say, 8A1E463C4D07625B, the digits give 81463407625 and the letters
		// A,E,C,D,B add 04231, giving 8146340762504231 and the expected value 814634076250. Hex
		// letters map to 0-5, one digit each, so a 16-character MAC always yields 16 digits.
		assertEquals(want.substring(0, 12), miya.getMAC());

		// Verify reports a match as 0, not as a positive code, so ok() is not used.
		assertEquals(0, api.verifyDraftMiyaBySpecKey("POS", "10010001", "ZAK", 1, "8A1E463C4D07625B", miya.getMAC())
				.getErrCode());
		// A wrong twelve-digit value gives -10324.
		assertEquals(-10324, api.verifyDraftMiyaBySpecKey("POS", "10010001", "ZAK", 1, "8A1E463C4D07625B",
				"000000000000").getErrCode());
	}
}
