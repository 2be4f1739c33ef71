package cn.landaria.connPool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import cn.landaria.connPool.SM2.SM2UtilTest;
import cn.landaria.connPool.api.HisuEncPin;
import cn.landaria.connPool.api.HisuTSSCAPISoft.AESUtils;
import cn.landaria.connPool.api.HisuTSSCAPISoft.HisuTSSCAPISoft;
import cn.landaria.connPool.api.HisuTSSCAPISoft.HisuTSSCAPISoftResult;
import cn.landaria.connPool.api.softwareAlgorithm.HisuRSAFunGrp;
import cn.landaria.connPool.api.softwareAlgorithm.HisuSasAPI;
import cn.landaria.connPool.api.softwareAlgorithm.HisuSasResult;
import cn.landaria.connPool.api.tssc.HisuTSSCAPI;
import cn.landaria.connPool.commons.HisuStrFunGrp;

/** Local jobs L2 (PIN blocks, software PIN encryption) and L3 (software RSA/SM2/AES/DES); no server. */
public class LocalPinCipherJobsTest {

	private static final String ZERO = "0000000000000000";
	private static final AsymmetricCipherKeyPair RSA = rsaPair();
	private static final RSAKeyParameters PUB = (RSAKeyParameters) RSA.getPublic();
	private static final String DER_PK = derPK();
	private static final String MOD = PUB.getModulus().toString(16).toUpperCase();
	private static final AsymmetricCipherKeyPair SM2 = sm2Pair();
	private static final String SM2_XY = hex(((ECPublicKeyParameters) SM2.getPublic()).getQ().getEncoded(false)).substring(2);

	@Test
	public void l2EncPinWrapsPinBlockUnderRandomOddParityKey() throws Exception {
		HisuEncPin encPin = new HisuEncPin();
		String out = encPin.Encrypt("1234", DER_PK);
		assertEquals(32 + 256, out.length());
		String zek = zekOf(hex(pkcs1Decrypt(out.substring(32))));
		assertEquals("31323334" + "000000000000000000000000", des3(false, zek, out.substring(0, 32)));

		out = encPin.EncryptPin01ByPK("123456", "6222020200001234", DER_PK);
		zek = zekOf(hex(pkcs1Decrypt(out.substring(32))));
		assertEquals("06123456FFFFFFFF", des3(false, zek, out.substring(0, 16)));
		assertEquals(des3(true, zek, ZERO), out.substring(16, 32));

		assertEquals("313233414243", hex(pkcs1Decrypt(encPin.EncryptLoginPinByPK("123ABC", DER_PK))));

		// rules: PIN 1..16 characters, PAN 1..16
		assertNull(encPin.Encrypt("", DER_PK));
		assertNull(encPin.Encrypt("12345678901234567", DER_PK));
		assertNull(encPin.EncryptPin01ByPK("123456", "", DER_PK));
		assertNull(encPin.EncryptPin01ByPK("12345678901234567", "6222020200001234", DER_PK));
		assertNull(encPin.EncryptLoginPinByPK(null, DER_PK));
	}

	/** "301C0410" ‖ key ‖ "0408" ‖ 8 bytes; every key byte has odd parity. */
	private static String zekOf(String der) {
		assertTrue(der, der.startsWith("301C0410") && der.endsWith("04089999999999999999"));
		String zek = der.substring(8, 40);
		for (byte b : Hex.decode(zek)) {
			assertEquals(1, Integer.bitCount(b & 0xFF) % 2);
		}
		return zek;
	}

	@Test
	public void l2EncPinBySm2PublicKeyPrefixesPinLength() throws Exception {
		for (String pin : new String[] { "1234", "1234567890" }) {
			String plain = new String(sm2Decrypt(new HisuEncPin().Encrypt(pin, SM2_XY)));
			assertEquals((pin.length() < 10 ? "0" : "") + pin.length() + pin, plain);
		}
	}

	@Test
	public void l2SasEnvelopeCarriesX98PinBlockUnderRsaWrappedKey() throws Exception {
		HisuSasAPI sas = new HisuSasAPI();
		String acc = "6222020200001234567";
		HisuSasResult r = sas.HisuEncryptPinByDigitalEnvelopeTech("123456", acc, MOD);
		assertEquals(16 + 256, r.GetErrCode());
		String key = hex(pkcs1Decrypt(r.GetData().substring(16)));
		// PIN "06123456" + F's XOR "0000" + 12 account digits left of the check digit
		assertEquals(HisuStrFunGrp.xorOperAscHex("06123456FFFFFFFF", "0000020000123456"), des3(false, key, r.GetData().substring(0, 16)));

		Object[][] bad = { { "123", acc, MOD, -1 }, { "12345a", acc, MOD, -2 }, { "123456", "12345678901", MOD, -3 },
				{ "123456", "62220202000A1234", MOD, -4 }, { "123456", acc, MOD.substring(2), -5 } };
		for (Object[] b : bad) {
			assertEquals(b[3], sas.HisuEncryptPinByDigitalEnvelopeTech((String) b[0], (String) b[1], (String) b[2]).GetErrCode());
		}
	}

	@Test
	public void l2SoftSm4PinBlockAndRules() throws Exception {
		HisuTSSCAPISoft soft = new HisuTSSCAPISoft();
		HisuTSSCAPI tssc = new HisuTSSCAPI(StandIn.IP, StandIn.PORT, 5, 0, 5, 1, "TSSC");
		String key = "0123456789ABCDEFFEDCBA9876543210";
		SM4Engine sm4 = new SM4Engine();
		sm4.init(false, new KeyParameter(Hex.decode(key)));
		for (String pin : new String[] { "1234", "123456", "123456789012" }) {
			HisuTSSCAPISoftResult r = soft.encryptPinBySoftSM4SZS(key, "1234561010379", pin);
			assertEquals(32, r.getErrCode());
			assertEquals(r.getCipherText(), tssc.encryptPinBySoftSM4SZS(key, "1234561010379", pin).getCipherText());
			byte[] block = Hex.decode(r.getCipherText());
			sm4.processBlock(block, 0, block, 0);
			// "0n" + PIN + F's XOR 20 zeros + 12 account digits left of the check digit
			String expected = (String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF").substring(0, 32);
			assertEquals(expected, HisuStrFunGrp.xorOperAscHex(hex(block), "00000000000000000000123456101037"));
		}

		assertEquals(-1, soft.encryptPinBySoftSM4SZS(key, "1234561010379", "123").getErrCode());
		assertEquals(-2, soft.encryptPinBySoftSM4SZS(key, "1234561010379", "12345a").getErrCode());
		assertEquals(-3, soft.encryptPinBySoftSM4SZS(key, "12345610103", "123456").getErrCode());
		assertEquals(-4, soft.encryptPinBySoftSM4SZS(key, "12345610103x9", "123456").getErrCode());
	}

	@Test
	public void l3SasDesKeysUnderRsaAndDataUnderThem() throws Exception {
		HisuSasAPI sas = new HisuSasAPI();
		HisuSasResult r = sas.HisuGenDesKeyByPKOfPKCS1(MOD);
		String key = r.GetKeyValue();
		assertEquals(des3(true, key, ZERO), r.GetCheckValue());
		assertEquals(r.GetCheckValue(), r.GetData().substring(0, 16));
		assertEquals(key, hex(pkcs1Decrypt(r.GetData().substring(16))));
		r = sas.HisuGenDesKeyByPKOfPKCS15(MOD);
		assertEquals("30120410" + r.GetKeyValue(), hex(pkcs1Decrypt(r.GetData())));
		assertEquals(-5, sas.HisuGenDesKeyByPKOfPKCS1(MOD.substring(2)).GetErrCode());

		String plain = "0123456789ABCDEF1122334455667788";
		String cipher = sas.HisuEncryptDataByPlainDesKey(key, plain).GetData();
		assertEquals(des3(true, key, plain), cipher);
		assertEquals(plain, sas.HisuDecryptDataByPlainDesKey(key, cipher).GetData());
		// a last block shorter than 16 hex is filled with '0', not dropped
		assertEquals(des3(true, key, plain + "1200000000000000"), sas.HisuEncryptDataByPlainDesKey(key, plain + "12").GetData());
	}

	@Test
	public void l3SoftSm2EncryptsForThePublicKey() throws Exception {
		HisuTSSCAPISoftResult r = new HisuTSSCAPISoft().sm2EncryptDataByPK(SM2_XY, "data 1".getBytes());
		assertEquals(r.getCipherText().length(), r.getErrCode());
		assertEquals("data 1", new String(sm2Decrypt("04" + r.getCipherText())));
	}

	@Test
	public void l3EncPinKeyChainUnderProtectKey() throws Exception {
		String protect = "11223344556677888877665544332211";
		HisuEncPin encPin = new HisuEncPin();
		Field f = HisuEncPin.class.getDeclaredField("LocalProtectKey");
		f.setAccessible(true);
		f.set(encPin, protect);

		String gen = encPin.GenerateKeyByPk(DER_PK);
		String kek = zekOf(hex(pkcs1Decrypt(gen.substring(48))));
		assertEquals(kek, des3(false, protect, gen.substring(0, 32)));
		assertEquals(des3(true, kek, ZERO), gen.substring(32, 48));

		String wk = "0123456789ABCDEFFEDCBA9876543210";
		String encWK = des3(true, wk, ZERO) + des3(true, kek, wk);
		String wkByProtect = encPin.DecryptWKByKey(gen.substring(0, 32), encWK);
		assertEquals(des3(true, protect, wk), wkByProtect);
		assertNull(encPin.DecryptWKByKey(gen.substring(0, 32), ZERO + encWK.substring(16)));

		String pin = encPin.EncryptPin01ByWK("1234", "6222020200001234", wkByProtect);
		String zek = des3(false, wk, pin.substring(32));
		assertEquals("041234FFFFFFFFFF", des3(false, zek, pin.substring(0, 16)));
		assertEquals(des3(true, zek, ZERO), pin.substring(16, 32));

		String data = encPin.EncryptDataByWK(wkByProtect, "hello", "13800138000");
		assertFalse(data.contains("00"));
		data = data.replace("XX", "00");
		assertTrue(des3(false, protect, data.substring(0, 32)).startsWith(hex("1113800138000".getBytes())));
		zek = des3(false, wk, data.substring(32, 64));
		assertEquals(des3(true, zek, ZERO), data.substring(64, 80));
		assertTrue(des3(false, zek, data.substring(80)).startsWith(hex("0005hello".getBytes())));
		assertNull(encPin.EncryptDataByWK(wkByProtect, null, "13800138000"));
	}

	@Test
	public void l2RsaPinBlocksCarryLengthPinAndPadding() throws Exception {
		HisuRSAFunGrp rsa = new HisuRSAFunGrp();
		String block = new String(rawDecrypt(rsa.PkEncryptAPin("123456", MOD)), "ISO-8859-1");
		assertEquals(128, block.length());
		assertTrue(block, block.matches("06123456[A-y]{120}"));

		byte[] eBlock = rawDecrypt(rsa.PkEncryptEPin("123456", MOD));
		// leading 0x00 is dropped by BigInteger: 0x06, then the PIN, then padding
		assertEquals(127, eBlock.length);
		assertTrue(new String(eBlock, "ISO-8859-1").matches("\u0006123456[A-y]{120}"));

		char[] tooLong = new char[126];
		java.util.Arrays.fill(tooLong, '1');
		assertNull(rsa.PkEncryptAPin(new String(tooLong), MOD));
		assertNull(rsa.PkEncryptEPin(new String(tooLong), MOD));
	}

	@Test
	public void l3RsaEncryptsPkcs1BlockAndPadsToModulusLength() throws Exception {
		String key = "0123456789ABCDEFFEDCBA9876543210";
		byte[] pad = new byte[128 - 3 - 16];
		java.util.Arrays.fill(pad, (byte) 0xA5);
		String block = "0002" + hex(pad) + "00" + key;
		String cipher = new HisuRSAFunGrp().HisuEncryptPKCS1Data(block, MOD);
		assertTrue(cipher.matches("[0-9A-F]{256}"));
		assertEquals(key, hex(pkcs1Decrypt(cipher)));
	}

	@Test
	public void l3AesCtrRoundTrip() throws Exception {
		SecretKey key = AESUtils.generateAesSecretKey();
		assertEquals(32, key.getEncoded().length);
		IvParameterSpec iv = AESUtils.generateAesIv();
		byte[] plain = "twenty-one byte text!".getBytes();
		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		AESUtils.encryptAes(new ByteArrayInputStream(plain), enc, key, iv);
		assertEquals(plain.length, enc.size());
		assertFalse(java.util.Arrays.equals(plain, enc.toByteArray()));
		ByteArrayOutputStream dec = new ByteArrayOutputStream();
		AESUtils.decryptAes(new ByteArrayInputStream(enc.toByteArray()), dec, key, iv);
		assertArrayEquals(plain, dec.toByteArray());
	}

	@Test
	public void l3Sm2DemoDecryptsBothVersions() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			SM2UtilTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString("UTF-8");
		assertEquals(printed, 2, printed.split("解密后的结果：ABCDEFABCDEFABCD1234567890123456", -1).length - 1);
	}

	private static AsymmetricCipherKeyPair sm2Pair() {
		X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
		ECKeyPairGenerator gen = new ECKeyPairGenerator();
		gen.init(new ECKeyGenerationParameters(new ECDomainParameters(p.getCurve(), p.getG(), p.getN()), new SecureRandom()));
		return gen.generateKeyPair();
	}

	private static byte[] sm2Decrypt(String hexCipher) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, SM2.getPrivate());
		byte[] c = Hex.decode(hexCipher);
		return engine.processBlock(c, 0, c.length);
	}

	private static AsymmetricCipherKeyPair rsaPair() {
		RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
		gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 1024, 80));
		return gen.generateKeyPair();
	}

	private static String derPK() {
		try {
			return hex(new RSAPublicKey(PUB.getModulus(), PUB.getExponent()).getEncoded());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] pkcs1Decrypt(String hexCipher) throws Exception {
		PKCS1Encoding eng = new PKCS1Encoding(new RSAEngine());
		eng.init(false, RSA.getPrivate());
		byte[] c = Hex.decode(hexCipher);
		return eng.processBlock(c, 0, c.length);
	}

	private static byte[] rawDecrypt(String hexCipher) {
		RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) RSA.getPrivate();
		return new BigInteger(hexCipher, 16).modPow(k.getExponent(), k.getModulus()).toByteArray();
	}

	/** 3DES ECB of whole blocks, hex in and out. */
	private static String des3(boolean encrypt, String key, String data) {
		DESedeEngine eng = new DESedeEngine();
		eng.init(encrypt, new KeyParameter(Hex.decode(key)));
		byte[] b = Hex.decode(data);
		for (int i = 0; i < b.length; i += 8) {
			eng.processBlock(b, i, b, i);
		}
		return hex(b);
	}

	private static String hex(byte[] b) {
		return Hex.toHexString(b).toUpperCase();
	}
}
