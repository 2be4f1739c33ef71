/*
 * Exercises HisuJCEAPIForDP's RSA and 3DES commands against the StandIn server. keyPair generates
 * a 1024-bit pair with exponent 3 and turns both hex texts into bytes, and each RSA test hands
 * those bytes back to the encrypt, decrypt, sign and verify calls. Results come back as maps keyed
 * by return_code and named outputs, where 0 means success and 1 a failed decryption or
 * verification. Length fields are 4-digit decimal strings, built with len or written out as "0026"
 * for the 26-byte TEXT.
 */
package cn.landaria.connPool.api.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import cn.landaria.connPool.StandIn;
import cn.landaria.connPool.commons.HisuStrFunGrp;

/** Jobs K3 (EI), A1 (3A, 3B), S1 (EW, EY) and D1 (D3, E0) of HisuJCEAPIForDP against the stand-in. */
public class HisuJCEAPIForDPJobsTest {

	/**
	 * 26 bytes long, which is why the calls below send "0026" as its length.
	 */
	private static final byte[] TEXT = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();
	/**
	 * An empty array for the optional byte fields that these calls leave unused.
	 */
	private static final byte[] NONE = new byte[0];

	private final HisuJCEAPIForDP api = new HisuJCEAPIForDP(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "");

	/** EI with exponent 3: { public key DER, private key } as bytes. */
	private byte[][] keyPair() throws Exception {
		// Asks for a 1024-bit key with the exponent given as the single byte 3.
		Map<String, Object> ei = api.genRSAKeyPairByEI("", "2", "1024", "01", "0001", new byte[] { 3 }, "", "", "", "");
		assertEquals(0, ei.get("return_code"));
		return new byte[][] { HisuStrFunGrp.aschex_to_bcdhex((String) ei.get("return_publicKey")),
				HisuStrFunGrp.aschex_to_bcdhex((String) ei.get("return_privateKey")) };
	}

	/**
	 * Pads the decimal byte count to 4 digits, so a 128-byte signature becomes "0128".
	 */
	private static String len(byte[] b) {
		return HisuStrFunGrp.leftAddZero(String.valueOf(b.length), 4);
	}

	@Test
	public void k3GeneratesRsaKeyPairByEI() throws Exception {
		Map<String, Object> ei = api.genRSAKeyPairByEI("", "2", "1024", "01", "0001", new byte[] { 3 }, "", "", "", "");
		assertEquals(0, ei.get("return_code"));
		String pk = (String) ei.get("return_publicKey");
		// A 128-byte modulus shows as 256 hex digits, and the public key ends with the exponent 3
		// encoded in DER.
		assertTrue(pk, pk.matches("30818702818100[0-9A-F]{256}020103"));
		assertTrue(((String) ei.get("return_privateKey")).startsWith("3082")); // after its 4-digit length
		// A length of "0100" with a key index makes the HSM refuse the request, and the map then
		// holds only return_code, 15.
		Map<String, Object> bad = api.genRSAKeyPairByEI("", "2", "0100", "01", "", null, "K", "0001", "02", "AB");
		assertEquals(15, bad.get("return_code"));
		assertEquals(1, bad.size());
	}

	@Test
	public void a1EncryptsWith3AAndDecryptsWith3B() throws Exception {
		byte[][] pair = keyPair();
		Map<String, Object> enc = api.encryptDataByRSAKeyWith3A("", "01", "01", "", "", "", NONE, "", "0026", TEXT, ";", "", "99", pair[0]);
		assertEquals(0, enc.get("return_code"));
		byte[] cipher = HisuStrFunGrp.aschex_to_bcdhex((String) enc.get("return_ciphertext"));
		// A 1024-bit key always gives a 128-byte cipher text.
		assertEquals(128, cipher.length);
		Map<String, Object> dec = api.decryptDataByRSAKeyWith3B("", "01", "01", "", "", "", NONE, "", len(cipher), cipher, ";", "", "99", len(pair[1]), pair[1]);
		assertEquals(0, dec.get("return_code"));
		assertEquals(HisuStrFunGrp.bcdhex_to_aschex(TEXT), dec.get("return_plaintext"));
		// another pair's private key cannot decrypt it
		byte[] other = keyPair()[1];
		// A wrong private key gives code 1 instead of an exception.
		assertEquals(1, api.decryptDataByRSAKeyWith3B("", "01", "01", "", "", "", NONE, "", len(cipher), cipher, ";", "", "99", len(other), other).get("return_code"));
		// the stand-in's own pair by index
		Map<String, Object> byIndex = api.encryptDataByRSAKeyWith3A("", "01", "01", "", "", "", NONE, "", "0026", TEXT, ";", "K", "0001", null);
		// 128 bytes as 256 hex characters, from the server's own key at index 0001.
		assertEquals(256, ((String) byIndex.get("return_ciphertext")).length());
		try {
			api.encryptDataByRSAKeyWith3A("", "01", "01", "", "", "", NONE, "", "0026", TEXT, ";", "K", "01", null);
			fail();
		} catch (Exception e) {
			// The index check runs on the client and throws before anything is sent; the message
			// is compared exactly.
			assertEquals("当密钥索引为【K】时，RSA索引号长度必须为4", e.getMessage());
		}
	}

	@Test
	public void s1SignsWithEWAndVerifiesWithEY() throws Exception {
		byte[][] pair = keyPair();
		Map<String, Object> sign = api.signatureRSAPrivateKeyByEW("", "01", "01", "01", "", "", "", NONE, "", "0026", TEXT, ";", "", "99", len(pair[1]), pair[1]);
		assertEquals(0, sign.get("return_code"));
		byte[] sig = HisuStrFunGrp.aschex_to_bcdhex((String) sign.get("return_digitalSign"));
		// The signature's length is passed with len(sig), because its byte count comes from the
		// reply.
		assertEquals(0, api.signatureRSAPublicKeyByEY("", "01", "01", "01", len(sig), sig, ";", "0026", TEXT, ";", "", "99", pair[0]).get("return_code"));
		byte[] changed = "ABCDEFGHIJKLMNOPQRSTUVWXYz".getBytes();
		// Only the last letter is changed, from upper to lower case, so verification has to fail
		// with code 1.
		assertEquals(1, api.signatureRSAPublicKeyByEY("", "01", "01", "01", len(sig), sig, ";", "0026", changed, ";", "", "99", pair[0]).get("return_code"));
	}

	@Test
	public void d1EncryptsWithD3AndE0() throws Exception {
		// both return the whole reply: response code, "00", length, data
		Map<String, Object> d3 = api.encryptData3DESByD3("", "00", "000", "K001", "01", "6222021234567890", "00", null, "00", "0016", "0123456789ABCDEF".getBytes(), null);
		assertEquals(0, d3.get("return_code"));
		String r = (String) d3.get("return_str");
		assertTrue(r, r.matches("4434303030303136[0-9A-F]{32}"));
		// The call changes the mode, adds an IV and alters the last data digit, so the reply
		// cannot match the first one.
		Map<String, Object> d3b = api.encryptData3DESByD3("", "01", "000", "K001", "01", "6222021234567890", "00", null, "00", "0016", "0123456789ABCDEE".getBytes(), "0000000000000000");
		assertNotEquals(r, d3b.get("return_str"));
		// "008" is the byte count of "ABCDEFGH".
		Map<String, Object> e0 = api.encryptAndDecryptData3DESByE0("", "0", "0", "2", "0", "K001", "0", "1", "1", "0000", "0", "1111111111111111", "008", "ABCDEFGH".getBytes());
		assertEquals(0, e0.get("return_code"));
		assertTrue((String) e0.get("return_str"), ((String) e0.get("return_str")).matches("45313030303038[0-9A-F]{16}"));
		// the encrypt/decrypt flag travels: decryption gives another result
		assertNotEquals(e0.get("return_str"), api.encryptAndDecryptData3DESByE0("", "0", "1", "2", "0", "K001", "0", "1", "1", "0000", "0", "1111111111111111", "008", "ABCDEFGH".getBytes()).get("return_str"));
	}
}
