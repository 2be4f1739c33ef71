/*
 * Drives the HSM job methods of three API classes against the server StandIn starts, which the
 * classes find through a temporary config file. Tests that depend on the command set first switch
 * it with useHsm, then pass each reply through ok, which demands return code 0 and upper-case hex.
 * Reply lengths show how many head bytes each command set strips, and unequal results show that a
 * changed input reaches the command. The last tests check how derivation data is formatted, which
 * bad lengths throw before any command is sent, and which non-zero HSM codes come back inside the
 * result instead of as exceptions.
 */
package cn.landaria.connPool.api.hsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.commons.MyTcpIPResult;

/**
 * Jobs R1, R2, R3 and L4 of HisuHsmAPI, HisuHsmAPINotICard and HisuHsmAPIForCvc3 against the
 * stand-in, for both command sets (1309b: W0 W2 WD WG; 42c: F4 F5 B3 5F).
 */
public class HisuHsmJobsTest {

	/**
	 * Static, so the file is written during class initialisation; reading StandIn.PORT there
	 * starts the server before the instance fields below build their API objects from this path.
	 */
	private static final String CONF = confFile();
	private static final String PAN = "6222021234567890";
	private static final String ATC = "0000000000000001";
	private static final String HCE = "1122334455667788";
	private static final String DATA = "0123456789ABCDEF";

	private final HisuHsmAPI api = new HisuHsmAPI(CONF);
	private final HisuHsmAPINotICard notICard = new HisuHsmAPINotICard(CONF);
	private final HisuHsmAPIForCvc3 cvc3 = new HisuHsmAPIForCvc3(CONF);

	private static String confFile() {
		try {
			// The temporary file is removed when the JVM exits, and each test class that loads
			// this code writes a file of its own.
			File f = File.createTempFile("hsm", ".conf");
			f.deleteOnExit();
			FileWriter w = new FileWriter(f);
			w.write("hsmip=" + StandIn.IP + "\nhsmport=" + StandIn.PORT + "\n");
			w.close();
			return f.getPath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets VersionOfHSM as CCBConfig.properties would; the class reads that file once per JVM. */
	private static void useHsm(String version) throws Exception {
		// Reaches the private Properties field by reflection, so renaming that field breaks every
		// test that calls useHsm.
		Field pt = HisuConfigOfCCB.class.getDeclaredField("pt");
		pt.setAccessible(true);
		((Properties) pt.get(HisuConfigOfCCB.getInstance())).setProperty("VersionOfHSM", version);
	}

	private static String ok(MyTcpIPResult r) {
		// The reply text is the assertion message, so a failing call shows what the HSM answered.
		assertEquals(r.getRetStr(), 0, r.getRetCode());
		assertTrue(r.getRetStr(), r.getRetStr().matches("[0-9A-F]+"));
		return r.getRetStr();
	}

	@Test
	public void r1HisuHsmAPIEncryptsWithBothCommandSets() throws Exception {
		// 16 data bytes come back as 32 hex characters.
		useHsm("1309b"); // W2: 7 head bytes dropped, 16 data bytes left
		String w2 = ok(api.TAEncryptDataPBOC20("300", PAN, ATC, DATA, 16));
		assertEquals(32, w2.length());
		// Only the last PAN digit differs, so unequal results show that the PAN feeds the key
		// derivation.
		assertNotEquals(w2, ok(api.TAEncryptDataPBOC20("300", "6222021234567891", ATC, DATA, 16)));
		assertEquals(32, ok(api.TaEncryptDataVISA("300", PAN, DATA, 16)).length());
		useHsm("42c"); // F4: 8 head bytes dropped
		String f4 = ok(api.TAEncryptDataPBOC20("300", PAN, ATC, DATA, 16));
		// 8 bytes are left after the head, so 16 hex characters.
		assertEquals(16, f4.length());
		assertNotEquals(f4, ok(api.TAEncryptDataMC("300", PAN, ATC, DATA, 16)));
		useHsm("none");
		// With an unknown version the method returns null instead of a result.
		assertNull(api.TAEncryptDataPBOC20("300", PAN, ATC, DATA, 16));
		// WG whatever the setting: ARQC, ';', ARC; bytes 4..11 of the reply
		assertEquals(16, ok(api.TA_EncryptData_SM("300", PAN, "0001", DATA + ";3030")).length());
	}

	@Test
	public void r2HisuHsmAPIMacsWithBothCommandSets() throws Exception {
		useHsm("1309b"); // W0 reply as it comes: "W100" and a 4-byte MAC
		String w0 = ok(api.TAGenerateMacTacPBOC20("300", PAN, ATC, DATA, 16));
		// The prefix is the W0 head shown as hex, and the 8 hex characters after it are the 4-byte
		// MAC.
		assertTrue(w0, w0.matches("57313030[0-9A-F]{8}"));
		assertNotEquals(w0, ok(api.TA_GenerateMacTac_VISA_Script("300", PAN, "0012", DATA, 16)));
		useHsm("42c"); // F5: 6 head bytes dropped, the MAC as text
		String f5 = ok(api.TAGenerateMacTacPBOC20("300", PAN, ATC, DATA, 16));
		assertEquals(16, f5.length());
		// Only the last data digit differs, so the MAC has to change.
		assertNotEquals(f5, ok(api.TAGenerateMacTacPBOC20("300", PAN, ATC, "0123456789ABCDEE", 16)));
		// WD: characters 4..19 of the reply
		assertEquals(16, ok(api.TA_GenerateMacTac_SM_MAC("236", PAN, "0001", DATA)).length());
	}

	@Test
	public void r2Cvc3ChainsIvAndCvc3WithBothCommandSets() throws Exception {
		useHsm("1309b"); // W0 then W2
		String w = ok(cvc3.generateCVC3("300", PAN, DATA, "1234567800A1"));
		useHsm("42c"); // F5 then F4
		String f = ok(cvc3.generateCVC3("300", PAN, DATA, "1234567800A1"));
		// The lengths are read only after both calls, so the two command sets are set up one after
		// the other first.
		assertEquals(32, w.length());
		assertEquals(16, f.length());
		// Only the last character of the final argument changes, so that argument reaches the
		// calculation.
		assertNotEquals(f, ok(cvc3.generateCVC3("300", PAN, DATA, "1234567800A2")));
		useHsm("none");
		// Here the unknown version throws, unlike the null that TAEncryptDataPBOC20 returns; the
		// message is compared in full.
		try {
			cvc3.generateIVCVC3("300", PAN, DATA);
			fail();
		} catch (Exception e) {
			assertEquals("error config variable:none", e.getMessage());
		}
	}

	@Test
	public void r1r2NotICardDerivesInTheOrderOfEachVariant() throws Exception {
		// No useHsm call here, so these NotICard methods are expected to give these results
		// whatever version an earlier test left set.
		String debit = ok(notICard.ta_EncryptData_General_HCE("300", HCE, PAN, ATC, DATA, 16));
		assertEquals(16, debit.length());
		// Debit and credit take the same inputs and differ only in the order they derive in, so
		// their results must differ.
		assertNotEquals(debit, ok(notICard.ta_EncryptData_General_credit_HCE("300", HCE, PAN, ATC, DATA, 16)));
		assertEquals(32, ok(notICard.taEncryptDataMCFrom1309b("300", PAN, "0012", DATA)).length());
		String mac = ok(notICard.ta_GenerateMacTac_General_HCE("300", HCE, PAN, ATC, DATA, 16));
		assertEquals(16, mac.length());
		assertNotEquals(mac, ok(notICard.ta_GenerateMacTac_General_seqccc("300", HCE, PAN, ATC, "0001", DATA, 16)));
		assertTrue(ok(notICard.taGenerateMacTacPBOC20From1309b("300", PAN, ATC, DATA, 16)).startsWith("57313030"));
		// ARQC and ARC without a separator here
		assertEquals(16, ok(notICard.TA_EncryptData_SM("300", PAN, "0001", DATA + "3030")).length());
	}

	@Test
	public void r3NotICardUpdatesKeyByB3Then5F() throws Exception {
		// B3 characters 8..40 (33 hex) go to 5F as 17 bytes; its 8 head bytes are dropped
		String key = ok(notICard.ta_updateKey("300", HCE, PAN, ATC, 16));
		// The assertNotEquals below passes the same values in another argument order, as
		// ta_updateKey_Credit declares them.
		assertEquals(48, key.length());
		assertNotEquals(key, ok(notICard.ta_updateKey_Credit("300", ATC, PAN, HCE, 16)));
		try {
			// The exception text is compared exactly, so changing the message in the API breaks
			// this test.
			notICard.ta_updateKey("-1", HCE, PAN, ATC, 16); // the stand-in refuses index "00-1"
			fail();
		} catch (Exception e) {
			assertEquals("生成密钥指令B3出错!", e.getMessage());
		}
	}

	@Test
	public void l4DerivationDataIsFormattedAlikeInEachClass() throws Exception {
		assertEquals(PAN + "9DDDFDEDCBA9876F", api.hisuFormPBOC20DeriveData(PAN, 1));
		assertEquals(PAN + "9DDDFDEDCBA9876F", notICard.hisuFormPBOC20DeriveData(PAN, 1));
		assertEquals(PAN + "9DDDFDEDCBA9876F", cvc3.generateDerviceData(PAN));
		assertEquals(ATC + "000000000000FFFE", api.hisuFormPBOC20DeriveData(ATC, 2));
		assertEquals(ATC + "000000000000FFFE", notICard.hisuFormPBOC20DeriveData(ATC, 2));
		assertEquals(HCE + "EEDDCCBBAA998877", api.hisuSecDiscreDataForPBOC20_HCE(HCE));
		assertEquals(HCE + "EEDDCCBBAA998877", notICard.hisuSecDiscreDataForPBOC20_HCE(HCE));
		assertEquals("1A2BF000000000001A2B0F0000000000", api.hisuFormMCFactorData("1A2B3C"));
		assertEquals("1A2BF000000000001A2B0F0000000000", notICard.hisuFormMCFactorData("1A2B3C"));
		assertEquals("0000000000000012000000000000FFED", api.hisuFormVISAFactorData("990012"));
		assertEquals("0000000000000012000000000000FFED", notICard.hisuFormVISAFactorData("990012"));
	}

	@Test
	public void derivationDataLengthsAreCheckedBeforeAnyCommand() throws Exception {
		// Each value is a wrong length: a 15-digit PAN, an 11-character ATC, a 15-character HCE
		// factor and, once the loop appends "A", a 19-character PAN.
		String[][] cases = { { "1", "622202123456789" }, { "2", "00000001234" }, { "3", "112233445566778" },
				{ "4", "1122334455667788AA" } };
		for (String[] c : cases) {
			try {
				switch (c[0]) {
				case "1":
					api.taEncryptDataPBOC20From1309b("300", c[1], ATC, DATA);
					break;
				case "2":
					notICard.ta_GenerateMacTac_General_HCE("300", HCE, PAN, c[1], DATA, 16);
					break;
				case "3":
					notICard.ta_updateKey("300", c[1], PAN, ATC, 16);
					break;
				default:
					cvc3.generateCVC3("300", c[1] + "A", DATA, "1234567800A1");
				}
				// fail throws an AssertionError, which is not an Exception, so the catch below
				// does not swallow it when a bad length goes through.
				fail(c[1]);
			} catch (Exception e) {
				// The message has to start with one of the two prefixes the API uses for
				// derivation-factor and session-factor errors.
				assertTrue(e.getMessage(), e.getMessage().matches("(离散|会话)因子.*"));
			}
		}
	}

	@Test
	public void aNonZeroHsmCodeIsReturned() throws Exception {
		// W2 with a length that does not count the data, F4 unpadded data of 5 bytes
		MyTcpIPResult w2 = api.taEncryptDataVISAFrom1309b("300", PAN, DATA, 5);
		// A bad length gives a non-zero code, and retStr then holds the reply head, not data.
		assertEquals(15, w2.getRetCode());
		assertEquals("W315", w2.getRetStr());
		// 10 hex characters make 5 bytes, which are not a whole DES block.
		assertEquals(15, api.TAEncryptDataPBOC20_sjy42c("300", PAN, ATC, "0123456789", 5).getRetCode());
	}
}
