/*
 * Runs each RSA operation of HisuJCEAPIForDP once, using an API object built from "server.conf":
 * key-pair generation, encryption with a supplied public key, decryption and signing with a
 * supplied private key, and signature verification. All the tests share one API object, built on
 * first use. Each test fills every request field as a string or byte array, calls one method and
 * prints entries from the returned map. None asserts on those entries, so a test fails only if the
 * call throws.
 */
package cn.landaria.connPool.api.jce;

import cn.landaria.connPool.commons.HisuStrFunGrp;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class HisuJCEAPIForDPTest {
	/**
	 * The field is static so that it outlives the per-test instances JUnit creates, and every test
	 * reuses the single object that init builds.
	 */
	private static HisuJCEAPIForDP jceApi;
	@Before
	public void init() throws Exception{
		// The null check means construction happens only before the first test in this JVM, and
		// later @Before calls skip it. If the constructor throws, the field stays null and the
		// next test tries again.
		if (jceApi==null) {
			jceApi = new HisuJCEAPIForDP("server.conf","");
		}
	}
	@Test
	public void genRSAKeyPairByEHTest()throws Exception{
		String header = "";
		String keyUseTo = "2";
		String keyModelLength = "1024";
		String keyModel = "01";
		// Fields are fixed-width strings: "0001" matches the single byte held in keyDAX.
		String KeyDAXLength = "0001";
		byte[] keyDAX = new byte[]{(byte) 0x03};
		String keyMemoryMark = "";
		String keyIndex = "";
		String keyLabelLength = "";
		String keyLabel = "";
		// Any exception is printed here and then rethrown, so this test fails when the call fails.
		try {
			Map<String, Object> ret = jceApi.genRSAKeyPairByEI(header, keyUseTo, keyModelLength, keyModel, KeyDAXLength, keyDAX, keyMemoryMark, keyIndex, keyLabelLength, keyLabel);
			System.out.println(ret.get("return_code"));
			System.out.println(ret.get("return_publicKey"));
			System.out.println(ret.get("return_privateKey"));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	@Test
	public void encryptDataByRSAKeyWith3ATest()throws Exception{
		String header = "";
		String algModel = "01";
		String fillModel = "01";
		String MGF = "";
		String MGFAlg = "";
		String OAEPParLen = "";
		String OAEPParSep = "";
		byte[] OAEPPar = new byte[] {};
		// The plaintext length is written as four digits: the 26 letters A to Z give "0026", so
		// this literal must change whenever the plaintext changes.
		String plaintextLen = "0026";
		byte[] plaintext = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();
		String separator = ";";
		String keyIndex = "";
		// keyIndex is empty, and the public key bytes pk are passed directly to the call alongside
		// RSAKeyIndexNum "99".
		String RSAKeyIndexNum = "99";
		// Converts the hex literal into the byte array passed as the public key. The same literal
		// is reused in signatureRSAPublicKeyByEYTest.
		byte[] pk = HisuStrFunGrp.aschex_to_bcdhex("30818702818100C1CCF6BDD48F63F5643B59A2F47085B8F030338B8AC36B90B87860A66BAA3FF4E04EE4396267F2FB685993DF12DCE126AD5B8FA548F445E8A1DBCB81B9B1C6CD7E52DDCBFF999C80CE3F85B35776C3F8C7565B2587BF0C27909F3DDE62E626461FA3DCD02BB65BBC07501E5E9CE09A5722C6DA3EE8D95E4CC9D19ECECF2EDC3F020103");
		// In the argument order, OAEPPar comes before OAEPParSep, which is not the order in which
		// the locals are declared.
		Map<String, Object> ret = jceApi.encryptDataByRSAKeyWith3A(header, algModel, fillModel, MGF, MGFAlg, OAEPParLen, OAEPPar, OAEPParSep, plaintextLen, plaintext, separator, keyIndex, RSAKeyIndexNum, pk);
		System.out.println(ret.get("return_code"));
		System.out.println(ret.get("return_ciphertext"));
	}
	@Test
	public void decryptDataByRSAKyeWith3BTest()throws Exception{
		String header = "";
		String algModel = "01";
		String fillModel = "01";
		String MGF = "";
		String MGFAlg = "";
		String OAEPParLen = "";
		String OAEPParSep = "";
		String keyIndex = "";
		byte[] OAEPPar = new byte[] {};
		byte[] ciphertext = HisuStrFunGrp.aschex_to_bcdhex("0816452C70D0CA5B0EE08482DCCB9E98BCB67F8D9BF4D5B24160DA3D2E9A110135382621941CB59DECE828C1100A0C2500EDE8038B617047AC8EF0FEFF53D93DD2D8E373CBDECBEE1161D2DAD848C931496EB568F7DAD6B616822BC7CC280B60FCED3F5F9A48A7701389B7DA32A5454AC4948598475419B5003F0A822E3E568B");
		// The decimal byte count goes through leftAddZero with width 4, so a 128-byte array would
		// become "0128", the same form as the "0026" typed in the other tests.
		String ciphertextLen = HisuStrFunGrp.leftAddZero(ciphertext.length+"", 4);
		String separator = ";";
		String RSAKeyIndexNum = "99";
		// signatureRSAPrivateKeyByEWTest uses the same private key bytes, and privateKeyLen is
		// derived from their length in the same way as ciphertextLen.
		byte[] privateKey = HisuStrFunGrp.aschex_to_bcdhex("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E37B50DA5B7D8CBD0B323D589A93A2AA8C68CB91CD09221A7D2125027D454EDA414FF212BABE8ECDB48835E1912E6CF6EDDF23F354557005E14B9D55D511619A274A0F9351A21B5141FCBBF2BDE2E17D26751DE909CBE546108FCFD78541DAD3C8F23EC5B1FA00FF28B3F782218B580E972D6FC4F65080301FB0D19D40514CD8280828E07C6D5D90CC110CE641C7B7C2B728F7817910819BE6F0BB6F6D279EAAC0816996E61626C3C0A55C087AE17BC901AFA9A34F2FD0EDC348B39BFF31BF96B3F47FBF1A449703D4350C0AFEA33C46213002B231676E1EA8EF6E3B2E0914549A3FAA71CE480D3826BFE503915C3E09D8F26E07CB198AE08EC82532F4D651A070C0B5EF6DDE8AAA6FB320DFED9063D3520DE8A25B506266A215DCD7CF4A57D67CC05CA408B4BE2478A2D4F5C9FAB6E1983B94ABCF6B61986BD49B927531C91C860DF810E97712E1A7543386F2CA5A6E6779360D276CC9D425229967234C4B297E64848445313CD6CAE2CEEA954C24B90B259BCDCB414BA0D3E324EFB1DB8ACB417268B9B8D241ED3F952A0C5949FA2BBF9A3C69CC26469DF0532FE3228A410D8E13C81A227B69A146C180FCF94A30A9D7818BC6138134B045311E4237D3DD755164A8DF84CC9BB00C6BA058472FBA082822D93D33315354C8051D64B2A56730A6AEBB1036DC9B722A093D2F9BBACE71849A6B2F904DDFF86FF71D8405A5D5B203A50FE18C7850227060D1B532518E01F8A4DF86A29CF36B7ED03943BFAB4F41C93999EB5D20B89C0C7B4D850BC1B74BA550A4F6F02773E4102F5824DB19DAA15928D6B51B29C0E3E92FB8F976AF6F015E21C2BC28587");
		String privateKeyLen = HisuStrFunGrp.leftAddZero(privateKey.length+"",4);
		Map<String, Object> ret = jceApi.decryptDataByRSAKeyWith3B(header, algModel, fillModel, MGF, MGFAlg, OAEPParLen, OAEPPar, OAEPParSep, ciphertextLen, ciphertext, separator, keyIndex, RSAKeyIndexNum, privateKeyLen, privateKey);
		System.out.println(ret.get("return_code"));
		System.out.println(ret.get("return_plaintext"));
		// The cast assumes that return_plaintext is a String. It is converted with
		// aschex_to_bcdhex and then decoded with the platform default charset for display.
		System.out.println(new String(HisuStrFunGrp.aschex_to_bcdhex(((String) ret.get("return_plaintext")))));
	}
	
	@Test
	public void signatureRSAPrivateKeyByEWTest()throws Exception{
		String header = "";
		String hashAlgModel = "01";
		String signatureAlgModel = "01";
		String fillModel = "01";
		String MGF = "";
		String MGFAlg = "";
		String OAEPParLen = "";
		String OAEPParSep = "";
		String keyIndex = "";
		byte[] OAEPPar = new byte[] {};
		String plaintextLen = "0026";
		byte[] plaintext = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();
		String separator = ";";
		String RSAKeyIndexNum = "99";
		byte[] privateKey = HisuStrFunGrp.aschex_to_bcdhex("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E37B50DA5B7D8CBD0B323D589A93A2AA8C68CB91CD09221A7D2125027D454EDA414FF212BABE8ECDB48835E1912E6CF6EDDF23F354557005E14B9D55D511619A274A0F9351A21B5141FCBBF2BDE2E17D26751DE909CBE546108FCFD78541DAD3C8F23EC5B1FA00FF28B3F782218B580E972D6FC4F65080301FB0D19D40514CD8280828E07C6D5D90CC110CE641C7B7C2B728F7817910819BE6F0BB6F6D279EAAC0816996E61626C3C0A55C087AE17BC901AFA9A34F2FD0EDC348B39BFF31BF96B3F47FBF1A449703D4350C0AFEA33C46213002B231676E1EA8EF6E3B2E0914549A3FAA71CE480D3826BFE503915C3E09D8F26E07CB198AE08EC82532F4D651A070C0B5EF6DDE8AAA6FB320DFED9063D3520DE8A25B506266A215DCD7CF4A57D67CC05CA408B4BE2478A2D4F5C9FAB6E1983B94ABCF6B61986BD49B927531C91C860DF810E97712E1A7543386F2CA5A6E6779360D276CC9D425229967234C4B297E64848445313CD6CAE2CEEA954C24B90B259BCDCB414BA0D3E324EFB1DB8ACB417268B9B8D241ED3F952A0C5949FA2BBF9A3C69CC26469DF0532FE3228A410D8E13C81A227B69A146C180FCF94A30A9D7818BC6138134B045311E4237D3DD755164A8DF84CC9BB00C6BA058472FBA082822D93D33315354C8051D64B2A56730A6AEBB1036DC9B722A093D2F9BBACE71849A6B2F904DDFF86FF71D8405A5D5B203A50FE18C7850227060D1B532518E01F8A4DF86A29CF36B7ED03943BFAB4F41C93999EB5D20B89C0C7B4D850BC1B74BA550A4F6F02773E4102F5824DB19DAA15928D6B51B29C0E3E92FB8F976AF6F015E21C2BC28587");
		String privateKeyLen = HisuStrFunGrp.leftAddZero(privateKey.length+"",4);
		Map<String, Object> ret = jceApi.signatureRSAPrivateKeyByEW(header, hashAlgModel, signatureAlgModel, fillModel, MGF, MGFAlg, OAEPParLen, OAEPPar, OAEPParSep, plaintextLen, plaintext, separator, keyIndex, RSAKeyIndexNum, privateKeyLen, privateKey);
		System.out.println(ret.get("return_code"));
		System.out.println(ret.get("return_digitalSign"));
	}
	
	@Test
	public void signatureRSAPublicKeyByEYTest()throws Exception{
		String header = "";
		String hashAlgModel = "01";
		String signatureAlgModel = "01";
		String fillModel = "01";
		// A fixed signature converted from hex, passed together with the same alphabet plaintext
		// that signatureRSAPrivateKeyByEWTest signs. Its length is computed from the byte count
		// rather than typed in.
		byte[] signatureText = HisuStrFunGrp.aschex_to_bcdhex("B09F0D4E9B939957821AEA74C58CFDE2CB9D5E8F5BE42B39906B42BE80A4D6362876188C0EE7969BC77888993725CCA9CE33C3BF61FC47AF8D80F95DDC019D9CFF23CCFDFBE28241CA633FDD49CA75F3E7203305EEAFF32ABCA011BEF54C2D148878474DB8BEE5611AE19AE5E2C8E0607F895A02840C9C1D9A641E044288D44D");
		String signatureLen = HisuStrFunGrp.leftAddZero(signatureText.length+"", 4);
		String plaintextLen = "0026";
		byte[] plaintext = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();
		String separator = ";";
		String keyIndex = "";
		String RSAKeyIndexNum = "99";
		byte[] publicKey = HisuStrFunGrp.aschex_to_bcdhex("30818702818100C1CCF6BDD48F63F5643B59A2F47085B8F030338B8AC36B90B87860A66BAA3FF4E04EE4396267F2FB685993DF12DCE126AD5B8FA548F445E8A1DBCB81B9B1C6CD7E52DDCBFF999C80CE3F85B35776C3F8C7565B2587BF0C27909F3DDE62E626461FA3DCD02BB65BBC07501E5E9CE09A5722C6DA3EE8D95E4CC9D19ECECF2EDC3F020103");
		// separator is passed twice, once after the signature and once after the plaintext, each
		// time as ";". Only return_code is printed, so the verification result shows up only there
		// or through an exception.
		Map<String, Object> ret = jceApi.signatureRSAPublicKeyByEY(header, hashAlgModel, signatureAlgModel, fillModel, signatureLen, signatureText, separator, plaintextLen, plaintext, separator, keyIndex, RSAKeyIndexNum, publicKey);
		System.out.println(ret.get("return_code"));
	}

}
