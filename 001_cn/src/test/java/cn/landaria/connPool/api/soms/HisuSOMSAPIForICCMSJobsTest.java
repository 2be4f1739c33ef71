/*
 * Runs HisuSOMSAPIForICCMS's card-cryptogram, script and card-file methods against the StandIn
 * server through both address constructors. ok returns the result after checking for a positive
 * error code, so a test can read the MAC or the returned data straight from it.
 */
package cn.landaria.connPool.api.soms;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.api.tssc.HisuTSSCAPIResult;

/** Jobs V2, V3 and V4 of HisuSOMSAPIForICCMS against the stand-in, built with its address constructors. */
public class HisuSOMSAPIForICCMSJobsTest {

	private final HisuSOMSAPIForICCMS api = new HisuSOMSAPIForICCMS(StandIn.IP, StandIn.PORT, 5, "JAVA");
	private final HisuSOMSAPIForICCMS api5 = new HisuSOMSAPIForICCMS(StandIn.IP, StandIn.PORT, 5, "JAVA", 5);

	private static HisuTSSCAPIResult ok(HisuTSSCAPIResult r) {
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
		return r;
	}

	@Test
	public void v2TcIsVerifiedAndArpcReturned() throws Exception {
		ok(api.HisuVerifyTCSOMS("621437", "KMC", "MDK-Ac-Seed", "1", "0011002213763700", "0004", "000000000001", "29859AE2B156C4C5"));
		// Same key, PAN, ATC and data as the TC check above; "00" is the last argument, sent with
		// them.
		String arpc = ok(api.HisuVerifyARQCThenGenARPCSOMS("621437", "KMC", "MDK-Ac-Seed", "1", "0011002213763700", "0004", "000000000001", "29859AE2B156C4C5", "00")).getMAC();
		assertTrue(arpc.matches("[0-9A-F]{16}"));
		// Only the ATC moves from 0004 to 0005, so the ARPC has to change; this result is not
		// passed through ok.
		assertNotEquals(arpc, api5.HisuVerifyARQCThenGenARPCSOMS("621437", "KMC", "MDK-Ac-Seed", "1", "0011002213763700", "0005", "000000000001", "29859AE2B156C4C5", "00").getMAC());
	}

	@Test
	public void v3ScriptIsEncryptedAndMacedAndPinEncrypted() throws Exception {
		// 8 data bytes come back as 16 bytes, shown as 32 hex characters.
		assertTrue(ok(api.HisuEncryptICCScriptSOMS("621437", "KMC", "MDK-Enc-Seed", "1", "0011002213763700", "0004", 0, null, "03A0200280000000")).getRetDataStr().matches("[0-9A-F]{32}"));
		assertTrue(ok(api.HisuGenICCScriptMACSOMS("621437", "KMC", "MDK-Mac-Seed", "1", "0011002213763700", "0004", 0, null, "03A0200280000000")).getMAC().matches("[0-9A-F]{16}"));
		// The 6-digit PIN comes back as 32 hex characters.
		assertTrue(ok(api5.HisuEncryptICCPINSOMS("621437", "KMC", "MDK-Enc-Seed", "1", "0011002213763700", "0004", 0, null, "123456")).getRetDataStr().matches("[0-9A-F]{32}"));
		// an IV is one more field
		ok(api.HisuGenICCScriptMACSOMS("621437", "KMC", "MDK-Mac-Seed", "1", "0011002213763700", "0004", 1, "0000000000000000", "03A0200280000000"));
	}

	@Test
	public void v4OriginalCardFileIsEncrypted() throws Exception {
		// 16 hex characters of file data come back as 32.
		assertTrue(ok(api5.HisuEncryptDataOfOriCardFileSOMS("621437", "DP", "dpZEK", "1", 0, null, "0123456789123456")).getRetDataStr().matches("[0-9A-F]{32}"));
	}
}
