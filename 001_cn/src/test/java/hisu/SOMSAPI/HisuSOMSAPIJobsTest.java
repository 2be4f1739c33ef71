/*
 * Calls each job of HisuSOMSAPIForDP, ForICCMS, ForKEYOU and ForICCAPP once against the server at
 * StandIn.IP and StandIn.PORT. It checks result shapes with regular expressions and passes each
 * check the value that its calculation returned. The KEYOU cases compare their results with those
 * of the DP client for the same inputs given in a different form. The last test uses a
 * FixedCodeServer instead, to see how ICCMS takes a positive and a negative return code.
 */
package hisu.SOMSAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import cn.landaria.connPool.StandIn;
import hisu.FixedCodeServer;

/** Jobs of the older hisu.SOMSAPI classes against the stand-in (one connection per call). */
public class HisuSOMSAPIJobsTest {

	/**
	 * JUnit makes a new instance for each test, so these three clients are built fresh every time;
	 * ICCMS gets a different 4-character last argument from the other two.
	 */
	private final HisuSOMSAPIForDP dp = new HisuSOMSAPIForDP(StandIn.IP, StandIn.PORT, 5, "HISU");
	private final HisuSOMSAPIForICCMS iccms = new HisuSOMSAPIForICCMS(StandIn.IP, StandIn.PORT, 5, "ATMA");
	private final HisuSOMSAPIForKEYOU keyou = new HisuSOMSAPIForKEYOU(StandIn.IP, StandIn.PORT, 5, "HISU");

	/**
	 * Passes only when errCode is above zero; for these classes,
	 * positiveCodesAreSuccessNegativeAreErrors shows that a successful reply reports the payload
	 * length as errCode.
	 */
	private static void ok(int errCode, String errMsg) {
		assertTrue(errCode + " " + errMsg, errCode > 0);
	}

	@Test
	public void d1DataIsEncryptedAndDecrypted() throws Exception {
		HisuSOMSAPIResultForDP enc = dp.HisuEncryptDataBySpecKey("628888", "DP", "dpZEK", "1", 0, null, "0123456789ABCDEF");
		ok(enc.GetErrCode(), enc.GetErrMsg());
		assertTrue(enc.GetCipherText().matches("[0-9A-F]{32}"));
		// Decrypts the encrypt call's result with flag 1 and a 16-digit zero IV, where the encrypt
		// call passed 0 and null; only the 32-hex-digit shape is checked.
		HisuSOMSAPIResultForDP dec = dp.HisuDecryptDataBySpecKey("628888", "DP", "dpZEK", "1", 1, "0000000000000000", enc.GetCipherText());
		ok(dec.GetErrCode(), dec.GetErrMsg());
		assertTrue(dec.GetPlainText().matches("[0-9A-F]{32}"));
	}

	@Test
	public void d2DataIsTranslatedBetweenKeys() throws Exception {
		HisuSOMSAPIResultForDP ab = dp.HisuEncryptDataFromKeyAToKeyB("628888", "DP", "dpZEK", "1", "628888", "GP", "TK", "1",
				0, 0, null, "240E05F25FDDE7BB2304544C0E0E8B8A");
		ok(ab.GetErrCode(), ab.GetErrMsg());
		// KEYOU splits "design.node.key" names and the version into the same request
		assertEquals(ab.GetCipherText(), keyou.UnionConvertEncryptWithKeyVersion("628888.DP.dpZEK", 1, 32,
				"240E05F25FDDE7BB2304544C0E0E8B8A", "0", null, "628888.GP.TK", 1, "0"));
		String c1 = keyou.UnionEncryptDataWithKeyVersion("628888.DP.EDK", 1, 16, "0123456789ABCDEF", null, 0);
		// This uses the same key name and data under version 2 instead of 1, so the two cipher
		// texts must differ, which means the version has to change the result.
		String c2 = keyou.UnionEncryptDataWithKeyVersion("628888.DP.EDK", 2, 16, "0123456789ABCDEF", null, 0);
		assertTrue(c1.matches("[0-9A-F]{32}"));
		assertNotEquals(c1, c2);
	}

	@Test
	public void v1CardVerifyValueIsMadeAndChecked() throws Exception {
		HisuSOMSAPIResultForDP cvv = dp.HisuGetICCardVerifyValue("sjj0808", "KMS", "icCardCVK", "1", "6288888123456789012", "1501", "008");
		ok(cvv.GetErrCode(), cvv.GetErrMsg());
		assertTrue(cvv.GetCVV().matches("[0-9]{3}"));
		HisuSOMSAPIResultForICCMS check = iccms.HisuCheckICCardVerifyValue("sjj0808", "KMS", "icCardCVK", "1",
				"6288888123456789012", "1501", "008", cvv.GetCVV());
		ok(check.GetErrCode(), check.GetErrMsg());
	}

	@Test
	public void v2TcAndArqcAreVerified() throws Exception {
		HisuSOMSAPIResultForICCMS tc = iccms.HisuVerifyTCSOMS("621067", "KMS", "MDK-Ac-Seed", "1", "7685802524960100", "0064",
				"0000000000000000000000015640", "71A7981767E5EBC9");
		ok(tc.GetErrCode(), tc.GetErrMsg());
		HisuSOMSAPIResultForICCMS arpc = iccms.HisuVerifyARQCThenGenARPCSOMS("621067", "KMS", "MDK-Ac-Seed", "1",
				"7685802524960100", "0064", "0000000000000000000000015640", "71A7981767E5EBC9", "00");
		ok(arpc.GetErrCode(), arpc.GetErrMsg());
		assertTrue(arpc.GetMac().matches("[0-9A-F]{16}"));
	}

	@Test
	public void v3IssuerScriptsAreMade() throws Exception {
		HisuSOMSAPIResultForICCAPP script = new HisuSOMSAPIForICCAPP(StandIn.IP, StandIn.PORT, 5, "JAVA")
				.HisuGenICCScript("sjj0808", "KMS", "MDK-Mac-Seed", "1", "0011002213763700", "0004", "29859AE2B156C4C5", "8800");
		ok(script.GetErrCode(), script.GetErrMsg());
		// The regex fixes the script's head, including the data 8800 that was passed in, and
		// allows 8 hex digits before the closing 00; the assertion message shows the script when
		// it fails.
		assertTrue(script.GetIccScript(), script.GetIccScript().matches("72199F180400000001861004DA9F790A000000008800[0-9A-F]{8}00"));

		HisuSOMSAPIResultForICCMS enc = iccms.HisuEncryptICCScriptSOMS("621067", "KMS", "MDK-Enc-Seed", "1",
				"7685802524960100", "0064", 1, "0000000000000000", "0123456789ABCDEF");
		ok(enc.GetErrCode(), enc.GetErrMsg());
		assertTrue(enc.GetRetDataStr().matches("[0-9A-F]{32}"));
		HisuSOMSAPIResultForICCMS mac = iccms.HisuGenICCScriptMACSOMS("621067", "KMS", "MDK-Mac-Seed", "1",
				"7685802524960100", "0064", 0, null, "84DA9F790A000000008800");
		ok(mac.GetErrCode(), mac.GetErrMsg());
		assertTrue(mac.GetMac().matches("[0-9A-F]{16}"));
		HisuSOMSAPIResultForICCMS pin = iccms.HisuEncryptICCPINSOMS("621067", "KMS", "MDK-Enc-Seed", "1",
				"7685802524960100", "0064", 0, null, "0612345FFFFFFFFF");
		ok(pin.GetErrCode(), pin.GetErrMsg());
		assertTrue(pin.GetRetDataStr().matches("[0-9A-F]{32}"));
	}

	@Test
	public void v4CardDataIsPrepared() throws Exception {
		// the IV is optional: the field count follows it
		HisuSOMSAPIResultForICCMS noIV = iccms.HisuEncryptDataOfOriCardFileSOMS("621067", "KMS", "dpZEK", "1", 0, null, "0123456789ABCDEF");
		HisuSOMSAPIResultForICCMS withIV = iccms.HisuEncryptDataOfOriCardFileSOMS("621067", "KMS", "dpZEK", "1", 1,
				"0000000000000000", "0123456789ABCDEF");
		ok(noIV.GetErrCode(), noIV.GetErrMsg());
		ok(withIV.GetErrCode(), withIV.GetErrMsg());
		// With and without the IV, the requests differ in field count, so their results must
		// differ.
		assertNotEquals(noIV.GetRetDataStr(), withIV.GetRetDataStr());

		// KEYOU asks for UDKs, KMU, issuer certificate, the card's RSA pair and its certificates, and writes them
		String owners = "MDK_AC=MDK-Ac-Seed;MDK_ENC=MDK-Enc-Seed;MDK_MAC=MDK-Mac-Seed;KMU=KMU;HoldBank=bankCert1408;";
		String card = "lengthOfRSA=1024|EF04=2322000000009400|EF06=2322000000009400|EF08=2322000000009400|iccPAN=6223220000000094FFFF|"
				+ "9301=5F24031911305A0A6223220000000094|ICCFormat01=04|ICCExpires01=1219|dataVerificationCode01=6223|"
				+ "9302=5F24031911305A0A6223220000000095|ICCFormat02=04|ICCExpires02=1219|dataVerificationCode02=6223|";
		File out = File.createTempFile("card", ".txt");
		out.deleteOnExit();
		assertEquals(0, keyou.UnionReqSecuFileFromKMS("628888", "NODEID=KMS;NODEID01=DP;", "1", "dpZEK", owners, null,
				card, card.length(), out.getPath()));
		String file = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
		// (?s) lets .* cross newlines. The file must hold EF04 to EF10 as 48 hex digits each and
		// 8F as digits, followed by the 93xx, 9F46xx and 9F48 lines in order.
		assertTrue(file, file.matches("(?s)EF04=[0-9A-F]{48}\nEF06=[0-9A-F]{48}\nEF08=[0-9A-F]{48}\nEF10=[0-9A-F]{48}\n8F=\\d+\n.*"
				+ "9F47=[0-9A-F]+\nEF11=.*9301=[0-9A-F]+\n9F4601=[0-9A-F]+\n9F48=[0-9A-F]+\n9302=[0-9A-F]+\n9F4602=[0-9A-F]+\n"));
		// Renaming EF06 to EF07 keeps the length the same, yet the call must return the parameter
		// error code instead of 0.
		assertEquals(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter, keyou.UnionReqSecuFileFromKMS("628888", "NODEID=KMS;NODEID01=DP;",
				"1", "dpZEK", owners, null, card.replace("EF06", "EF07"), card.length(), out.getPath()));
	}

	@Test
	public void m1MacIsCalculated() throws Exception {
		HisuSOMSAPIResultForICCMS a = iccms.calculateDataMACBySpecKey("POS", "pos01", "ZAK", 1, "0123456789ABCDEF");
		HisuSOMSAPIResultForICCMS b = iccms.calculateDataMACBySpecKey("POS", "pos01", "ZAK", 1, "1123456789ABCDEF");
		ok(a.GetErrCode(), a.GetErrMsg());
		assertTrue(a.GetMac().matches("[0-9A-F]{16}"));
		// Data that differs only in its first digit must give a different MAC.
		assertNotEquals(a.GetMac(), b.GetMac());
	}

	@Test
	public void positiveCodesAreSuccessNegativeAreErrors() throws Exception {
		String payload = "0010003mac00161A2B3C4D5E6F7081";
		// The codes are served in turn: the first call gets 00000005 and the second gets -0000035.
		int port = FixedCodeServer.start(payload, "00000005", "-0000035");
		HisuSOMSAPIForICCMS api = new HisuSOMSAPIForICCMS("127.0.0.1", port, 5, "ATMA");
		HisuSOMSAPIResultForICCMS positive = api.calculateDataMACBySpecKey("POS", "pos01", "ZAK", 1, "0123456789ABCDEF");
		// Unlike the old HisuTSSCAPI, which turns 00000005 into -5, this class treats a positive
		// code as success and reports the payload length, 30.
		assertEquals(payload.length(), positive.GetErrCode());
		assertEquals("1A2B3C4D5E6F7081", positive.GetMac());
		assertEquals(-35, api.calculateDataMACBySpecKey("POS", "pos01", "ZAK", 1, "0123456789ABCDEF").GetErrCode());
	}
}
