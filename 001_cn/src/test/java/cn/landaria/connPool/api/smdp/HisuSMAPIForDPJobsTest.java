/*
 * Runs HisuSMAPIForDP's encrypt, translate, card-verify and card-key methods against the StandIn
 * server through its two address constructors, api with four arguments and api5 with a fifth. ok
 * treats a positive error code as success and shows getErrMsg when the code is not positive. V4
 * chains calls: the public key from genICCSM goes into genICCCertAndStaticDataSM.
 */
package cn.landaria.connPool.api.smdp;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.landaria.connPool.StandIn;

/** Jobs D1, D2, V1 and V4 of HisuSMAPIForDP against the stand-in, built with its address constructors. */
public class HisuSMAPIForDPJobsTest {

	private final HisuSMAPIForDP api = new HisuSMAPIForDP(StandIn.IP, StandIn.PORT, 5, "APP1");
	private final HisuSMAPIForDP api5 = new HisuSMAPIForDP(StandIn.IP, StandIn.PORT, 5, "APP1", 5);

	private static HisuSMAPIResultForDP ok(HisuSMAPIResultForDP r) {
		// Here success is a code above zero, not zero as in the HSM tests.
		assertTrue(r.getErrMsg(), r.getErrCode() > 0);
		return r;
	}

	@Test
	public void d1DataIsEncrypted() throws Exception {
		// 16 hex characters of input come back as 32 hex characters.
		String ecb = ok(api.encryptDataBySpecKey("62305702", "DP", "dpZEK", "1", "0", null, "0123456789ABCDEF")).getCipherText();
		assertTrue(ecb.matches("[0-9A-F]{32}"));
		// the IV, when given, is counted among the fields
		assertNotEquals(ecb, ok(api5.encryptDataBySpecKey("62305702", "DP", "dpZEK", "1", "1", "0000000000000000", "0123456789ABCDEF")).getCipherText());
	}

	@Test
	public void d2DataIsTranslated() throws Exception {
		assertTrue(ok(api.encryptDataFromKeyAToKeyB("62305702", "DP", "KEK", "1", "62305702", "PS", "TK", "1", 0, 0, null, "0123456789ABCDEF")).getCipherText().matches("[0-9A-F]{32}"));
		ok(api5.encryptDataFromKeyAToKeyB("62305702", "DP", "KEK", "1", "62305702", "PS", "TK", "1", 1, 1, "0000000000000000", "0123456789ABCDEF"));
	}

	@Test
	public void v1CardVerifyValue() throws Exception {
		// A card verification value is three decimal digits.
		assertTrue(ok(api.getICCardVerifyValue("62305702", "DP", "CVK", "1", "6223220000000094", "2512", "201")).getCardVerifyValue().matches("[0-9]{3}"));
	}

	@Test
	public void v4CardKeysCertificatesAndSm2Pair() throws Exception {
		HisuSMAPIResultForDP udk = ok(api.genICCUDKSM("62305702", "KMC", "MDKAC", "1", "62305702", "DP", "KEK", "1", "7000113000067701", 0));
		assertTrue(udk.getKeyValueByKEK().matches("[0-9A-F]{32}") && udk.getCheckValue().matches("[0-9A-F]{16}"));
		ok(api5.expICCKMU("62305702", "KMC", "KMU", "1", "62305702", "DP", "KEK", "1", 0));
		HisuSMAPIResultForDP bank = ok(api.getIssueBankCertificationSM("62305702", "KMC", "bankCert", "1"));
		assertTrue(bank.getCertData().length() > 0 && bank.getSignData().length() > 0);
		// 128 hex characters, the 64-byte public key that the certificate call below needs.
		String pk = ok(api.genICCSM("62305702", "icc", "256", "62305702", "DP", "KEK", "1", 0)).getPk();
		assertTrue(pk.matches("[0-9A-F]{128}"));
		HisuSMAPIResultForDP cert = ok(api.genICCCertAndStaticDataSM("62305702", "KMC", "bankCert", "1", "62305702", "icc", "6223220000000094", pk, "5F24031911", "04", "1230", "DAC1"));
		assertTrue(cert.getCertData().length() > 0 && cert.getStaticDataByVK().length() > 0);
	}
}
