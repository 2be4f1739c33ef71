/*
 * Exercises two groups of HisuSOMSAPIForKEYOU calls against the server at StandIn.IP and
 * StandIn.PORT. The first group converts, encrypts and decrypts data under a versioned key. The
 * second builds a card key file from name=value inputs, which is either returned as text or
 * written to a path. JUnit makes a fresh instance for each test, so each test gets its own api and
 * builds its inputs from the static strings. A path overload must write byte for byte the text its
 * returning twin gives, and a missing required field must fail with hisuErrCodeSOMSAPIParameter
 * before any file is made.
 */
package cn.landaria.connPool.api.soms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;
import cn.landaria.connPool.commons.HisuErrCodeDef;

/** Jobs D2 and V4 of HisuSOMSAPIForKEYOU (through HisuSOMSAPIForDP) against the stand-in. */
public class HisuSOMSAPIForKEYOUJobsTest {

	/**
	 * Owner parameters as semicolon-terminated name=value pairs; the last test shows the reply
	 * does not depend on their order.
	 */
	private static final String OWNER = "MDK_AC=MDK-Ac-Seed;MDK_ENC=MDK-Enc-Seed;MDK_MAC=MDK-Mac-Seed;KMU=KMU;HoldBank=bank1;extFile00=EXT0;";
	/**
	 * Node names in the same form; dropping NODEID01 turns every call into a parameter error.
	 */
	private static final String NODES = "NODEID01=DP;NODEID=KMC;";
	/**
	 * First data set, pipe-terminated name=value fields with suffix 01; SET2 mirrors it with
	 * suffix 02.
	 */
	private static final String SET1 = "9301=5F2403191130|ICCFormat01=04|ICCExpires01=1230|dataVerificationCode01=DAC1|";
	private static final String SET2 = "9302=5F2403191131|ICCFormat02=04|ICCExpires02=1230|dataVerificationCode02=DAC2|";
	/**
	 * Key fields and RSA length shared by every V4 call; KEYS + SET1 + SET2 is what the calls
	 * accept, since leaving out SET2 is refused.
	 */
	private static final String KEYS = "EF04=0011002213763700|EF06=0011002213763701|EF08=0011002213763702|lengthOfRSA=1024|iccPAN=6223220000000094|";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final HisuSOMSAPIForKEYOU api = new HisuSOMSAPIForKEYOU(StandIn.IP, StandIn.PORT, 5, 5, "JAVA");

	@Test
	public void d2DataIsConvertedEncryptedAndDecrypted() throws Exception {
		// Converts 16 hex digits from the DP key to the PS.TK key, both at version 1; the reply
		// must be 32 uppercase hex digits.
		String conv = api.UnionConvertEncryptWithKeyVersion("623090.DP.dpZEK", 1, 16, "0123456789ABCDEF", "0", null, "623090.PS.TK", 1, "0");
		assertTrue(conv.matches("[0-9A-F]{32}"));
		String enc = api.UnionEncryptDataWithKeyVersion("623090.DP.dpZEK", 1, 16, "0123456789ABCDEF", null, 0);
		assertTrue(enc.matches("[0-9A-F]{32}"));
		// The length argument counts hex characters: 16 for the clear input above, 32 for the
		// cipher passed back here.
		String plain = api.UnionDecryptDataWithKeyVersion("623090.DP.dpZEK", 1, 32, enc, null, 0);
		// The BCDTOASC variant must return the hex of each character of this reply, so a reply
		// starting "0A" would give one starting "3041".
		assertTrue(plain.matches("[0-9A-F]{32}"));
		// the same reply read as bytes and shown as hex
		assertEquals(Hex.toHexString(plain.getBytes()).toUpperCase(), api.UnionDecryptDataWithKeyVersionWithBCDTOASC("623090.DP.dpZEK", 1, 32, enc, null, 0));
		// an IV with flag 0 is counted as a field too
		assertTrue(api.UnionEncryptDataWithKeyVersion("623090.DP.dpZEK", 1, 16, "0123456789ABCDEF", "0000000000000000", 0).matches("[0-9A-F]{32}"));
	}

	@Test
	public void v4KeyFileIsReturnedAndWritten() throws Exception {
		// Key fields first, then both data sets; the length argument is the character count of
		// this string.
		String icc = KEYS + SET1 + SET2;
		HisuTSSCAPIResult r = api.UnionReqSecuFileFromKMS("623090", NODES, "1", "dpZEK", OWNER, "op", icc, icc.length());
		assertEquals(r.getErrMsg(), 0, r.getErrCode());
		String text = r.getRespData();
		// (?s) lets .* cross newlines; the pattern fixes the line order from EF04 to extFile00,
		// requires 48 hex digits for those two and a newline after every line, the last included.
		assertTrue(text, text.matches("(?s)EF04=[0-9A-F]{48}\nEF06=.*\n8F=.*\n9F32=.*\n9F47=.*\nEF16=.*\n9301=.*\n9F4601=.*\n9F48=.*\n9302=.*\n9F4602=.*\nextFile00=[0-9A-F]{48}\n"));

		// TemporaryFolder gives each test a fresh directory that JUnit deletes afterwards, so the
		// file cannot exist before the call.
		File f = new File(tmp.getRoot(), "card.txt");
		// The overload with a path returns a bare int code, 0 on success, not a result object.
		assertEquals(0, api.UnionReqSecuFileFromKMS("623090", NODES, "1", "dpZEK", OWNER, "op", icc, icc.length(), f.getPath()));
		// The file must hold exactly the text the returning overload gave, read back in the
		// platform default charset.
		assertEquals(text, new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void v4SmKeyFileIsReturnedAndWritten() throws Exception {
		String icc = KEYS + SET1 + SET2;
		// The SM variant takes the node names as separate arguments instead of a NODES string,
		// with the same icc input.
		HisuTSSCAPIResult r = api.HisuGetICCardKeyAndVerifyDataSM("623090", "KMC", OWNER, "1", "623090", "DP", "dpZEK", "1", icc, icc.length());
		assertEquals(r.getErrMsg(), 0, r.getErrCode());
		String text = r.getRespData();
		// the SM path writes the SM2 pair as EF11/EF12 and no 9F48
		assertTrue(text, text.matches("(?s)EF04=[0-9A-F]{48}\n.*\n9F32=.*\nEF11=[0-9A-F]+\nEF12=[0-9A-F]{128}\n9301=.*\n9F4602=[0-9A-F]+\nextFile00=[0-9A-F]{48}\n"));
		// Same round trip as above: the written file must equal the returned text.
		File f = new File(tmp.getRoot(), "cardsm.txt");
		assertEquals(0, api.HisuGetICCardKeyAndVerifyDataSM("623090", "KMC", OWNER, "1", "623090", "DP", "dpZEK", "1", icc, icc.length(), f.getPath()));
		assertEquals(text, new String(Files.readAllBytes(f.toPath())));
	}

	@Test
	public void v4FieldsAreFoundByNameAndMissingOnesAreRefused() throws Exception {
		// fields are found by name, whatever their order
		String icc = KEYS + SET1 + SET2;
		// The same fields as icc in another order: SET2 first, iccPAN between the sets, the
		// remaining key fields reversed at the end.
		String reordered = SET2 + "iccPAN=6223220000000094|" + SET1 + "lengthOfRSA=1024|EF08=0011002213763702|EF06=0011002213763701|EF04=0011002213763700|";
		// OWNER's pairs in reverse order.
		String owner = "extFile00=EXT0;HoldBank=bank1;KMU=KMU;MDK_MAC=MDK-Mac-Seed;MDK_ENC=MDK-Enc-Seed;MDK_AC=MDK-Ac-Seed;";
		// Both calls pass length 0; the replies must be identical although node, owner and icc
		// fields are all reordered.
		assertEquals(api.UnionReqSecuFileFromKMS("623090", NODES, "1", "dpZEK", OWNER, "op", icc, 0).getRespData(),
				api.UnionReqSecuFileFromKMS("623090", "NODEID=KMC;NODEID01=DP;", "1", "dpZEK", owner, "op", reordered, 0).getRespData());

		// a missing required field is a parameter error, before anything is written
		File f = new File(tmp.getRoot(), "none.txt");
		// Without NODEID01 the path overload returns the parameter error code itself.
		assertEquals(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter, api.UnionReqSecuFileFromKMS("623090", "NODEID=KMC;", "1", "dpZEK", OWNER, "op", icc, 0, f.getPath()));
		// A refused call must leave no file behind.
		assertTrue(!f.exists());
		HisuTSSCAPIResult noSet2 = api.HisuGetICCardKeyAndVerifyDataSM("623090", "KMC", OWNER, "1", "623090", "DP", "dpZEK", "1", KEYS + SET1, 0);
		assertEquals(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter, noSet2.getErrCode());
		// The error text names the missing field in square brackets.
		assertTrue(noSet2.getErrMsg().contains("[9302]"));
		// the third set is optional, but once 9303 is there its other fields are required
		assertEquals(0, api.UnionReqSecuFileFromKMS("623090", NODES, "1", "dpZEK", OWNER, "op", icc + "9303=AB|ICCFormat03=04|ICCExpires03=1230|dataVerificationCode03=DAC3|", 0).getErrCode());
		// 9303 alone starts the check of the third set, and the message must name ICCFormat03.
		HisuTSSCAPIResult half = api.UnionReqSecuFileFromKMS("623090", NODES, "1", "dpZEK", OWNER, "op", icc + "9303=AB|", 0);
		assertEquals(HisuErrCodeDef.hisuErrCodeSOMSAPIParameter, half.getErrCode());
		assertTrue(half.getErrMsg().contains("[ICCFormat03]"));
	}
}
