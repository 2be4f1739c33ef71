/*
 * Builds encrypted PIN, login-PIN and data blocks for transmission. Most public methods first draw
 * a fresh random 16-byte key with odd parity into zek and encrypt the formatted PIN or data under
 * it with HisuDes. They then take a check value by encrypting sixteen zero hex digits under zek,
 * and wrap zek either with an RSA public key through HisuPKEncrypt or under a working key that is
 * itself held encrypted under LocalProtectKey. A 128-hex-digit public key switches Encrypt and
 * Encrypt2 to SM2, which returns only the SM2 ciphertext. zek, zekCheckVal and DesKeyByPK are
 * instance state overwritten by each call that reaches them, so concurrent calls on one instance
 * interfere.
 */
package cn.landaria.connPool.api;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import com.security.cipher.sm.SM2Utils;
import com.security.cipher.sm.Util;

import java.security.SecureRandom;

public class HisuEncPin {
	/**
	 * Hex form of the last key from makeRandomKey; each key-generating method replaces it before
	 * use.
	 */
	private String zek = null;

	/**
	 * DES encryption of sixteen zero hex digits under zek; read by main through getZekCheckVal
	 * after Encrypt.
	 */
	private String zekCheckVal = null;

	/**
	 * Scratch for the RSA-wrapped key or SM2 ciphertext, later overwritten with the full
	 * concatenated result.
	 */
	private String DesKeyByPK = null;

	/**
	 * Hex key used to decrypt the wk and kek arguments of the working-key methods, and to encrypt
	 * zek in GenerateKeyByPk and wk in DecryptWKByKey.
	 */
	private String LocalProtectKey="REPLACE_WITH_LOCAL_PROTECT_KEY";
	
	private String getZekCheckVal() {
		return zekCheckVal;
	}

	private void setZekCheckVal(String zekCheckVal) {
		this.zekCheckVal = zekCheckVal;
	}

	/**
	 * Rewrites each byte in place with keybitXorFun; the return value is always 0.
	 */
	private int keyXorFun(byte[] buf) {
		int i = 0;
		for (i = 0; i < buf.length; i++) {
			buf[i] = keybitXorFun(buf[i]);
		}
		return 0;
	}

	/**
	 * Clears bit 0, XORs bits 7 to 1 together, then inverts that parity into bit 0 so the byte has
	 * an odd number of set bits. Example: 0x00 gives parity 0, so bit 0 becomes 1 and the result
	 * is 0x01; 0x02 gives parity 1, bit 0 stays 0, result 0x02.
	 */
	private byte keybitXorFun(byte buf) {
		int i = 0;
		byte ch = 0;
		byte val = 0;
		ch = (byte) (buf & ~1);
		for (i = 7; i > 0; i--) {
			val ^= 1 & ch >> i;
		}
		val ^= 1;
		val = (byte) (ch | val);
		return val;
	}

	private String gentRandKeyOdd(String hexKey) {/* 安全密钥奇校验 */
		byte[] bt = HisuStr.hex2byte(hexKey);
		keyXorFun(bt);

		String odd = HisuStr.byte2hex(bt);
		return odd;
	}

	/**
	 * generateSeed(16) yields 16 bytes, i.e. 32 hex digits, which are parity-adjusted and stored
	 * in zek as well as returned.
	 */
	private String makeRandomKey() {
		String key = null;
		String generateRandStr = null;
		SecureRandom rand = new SecureRandom();
		generateRandStr = HisuStr.byte2hex(rand.generateSeed(16));
		key = gentRandKeyOdd(new StringBuilder(generateRandStr).toString());
		zek = key;
		return key;
	}

	/**
	 * Runs the same steps and returns the same formats as Encrypt below.
	 */
	public String Encrypt2(String pin, String derPK, String extra) {
		if (derPK.length() == 128) {
			int len = pin.length();
			String tmppin = null;
			if (len >= 10) {
				tmppin = new StringBuilder().append(len).toString();
			} else {
				tmppin = new StringBuilder("0").append(len).toString();
			}
			tmppin = new StringBuilder(tmppin).append(pin).toString();

			try {
				SM2Utils sm2 = new SM2Utils();
				byte[] cipherText = SM2Utils.encrypt(Util.hexToByte(derPK),
						tmppin.getBytes());
				DesKeyByPK = Util.getHexString(cipherText);
			} catch (Exception e) {
				e.printStackTrace();
				return null;

			}
			return DesKeyByPK;
		}
		makeRandomKey();
		byte pinBytes[] = null;
		if (pin == null || pin.length() == 0 || pin.length() > 16)
			return null;
		String zero32Str = "00000000000000000000000000000000";
		byte[] pinBuf = HisuStr.hex2byte(zero32Str);

		try {
			pinBytes = pin.getBytes(HisuDataCharacterSet.getCharSetName());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		System.arraycopy(pinBytes, 0, pinBuf, 0, pinBytes.length);

		HisuDes des = new HisuDes(zek);
		String bufHex = HisuStr.byte2hex(pinBuf);

		String encStr = des.enc(bufHex);
		zekCheckVal = des.enc("0000000000000000");

		HisuPkForm pkForm = new HisuPkForm();
		pkForm.HisuGetPKOutOfRacalHsmCmdReturnStr(derPK);
		HisuPKEncrypt PKEncrypt = new HisuPKEncrypt(pkForm.getPkMod(),
				pkForm.getPkEvl());
		String zekDerFormat = new StringBuilder("301C0410").append(zek).append(
				"04089999999999999999").toString();
		DesKeyByPK = PKEncrypt.Encrypt(zekDerFormat);
		if (DesKeyByPK == null)
			return null;
		DesKeyByPK = new StringBuilder(encStr).append(DesKeyByPK).toString();

		return DesKeyByPK;
	}
	/**
	 * A 128-character derPK selects SM2: the PIN is prefixed with its length as two decimal
	 * digits, e.g. "1111" becomes "041111", and only the hex SM2 ciphertext is returned, or null
	 * if SM2 throws. Any other derPK follows the DES-plus-RSA path and returns the PIN cipher
	 * followed by the RSA-wrapped zek, or null on bad PIN, charset failure or RSA failure.
	 */
	public String Encrypt(String pin, String derPK) {
		if (derPK.length() == 128) {
			int len = pin.length();
			String tmppin = null;
			if (len >= 10) {
				tmppin = new StringBuilder().append(len).toString();
			} else {
				tmppin = new StringBuilder("0").append(len).toString();
			}
			tmppin = new StringBuilder(tmppin).append(pin).toString();

			try {
				SM2Utils sm2 = new SM2Utils();
				byte[] cipherText = SM2Utils.encrypt(Util.hexToByte(derPK),
						tmppin.getBytes());
				DesKeyByPK = Util.getHexString(cipherText);
			} catch (Exception e) {
				e.printStackTrace();
				return null;

			}
			return DesKeyByPK;
		}
		// The random key is drawn before the PIN is validated, so zek changes even when null is
		// returned.
		makeRandomKey();
		byte pinBytes[] = null;
		if (pin == null || pin.length() == 0 || pin.length() > 16)
			return null;
		String zero32Str = "00000000000000000000000000000000";
		// Sixteen zero bytes; the PIN bytes overwrite the front, e.g. a 4-byte PIN leaves 12
		// trailing zero bytes.
		byte[] pinBuf = HisuStr.hex2byte(zero32Str);

		try {
			pinBytes = pin.getBytes(HisuDataCharacterSet.getCharSetName());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		System.arraycopy(pinBytes, 0, pinBuf, 0, pinBytes.length);

		HisuDes des = new HisuDes(zek);
		String bufHex = HisuStr.byte2hex(pinBuf);

		String encStr = des.enc(bufHex);
		// Check value uses the same zek but is not part of the returned string; callers read it
		// separately.
		zekCheckVal = des.enc("0000000000000000");

		HisuPkForm pkForm = new HisuPkForm();
		// HisuPkForm parses derPK into the hex modulus and exponent passed to HisuPKEncrypt.
		pkForm.HisuGetPKOutOfRacalHsmCmdReturnStr(derPK);
		HisuPKEncrypt PKEncrypt = new HisuPKEncrypt(pkForm.getPkMod(),
				pkForm.getPkEvl());
		// zek sits between fixed hex prefix and suffix strings, and that whole block is what RSA
		// encrypts.
		String zekDerFormat = new StringBuilder("301C0410").append(zek).append(
				"04089999999999999999").toString();
		DesKeyByPK = PKEncrypt.Encrypt(zekDerFormat);
		if (DesKeyByPK == null)
			return null;
		DesKeyByPK = new StringBuilder(encStr).append(DesKeyByPK).toString();

		return DesKeyByPK;
	}

	/**
	 * Encrypts the raw PIN bytes, in the platform default charset, directly under the RSA key with
	 * no random key involved; null on empty, over-long or failed encryption.
	 */
	public String EncryptLoginPinByPK(String pin, String derPK) {
		if (pin == null || pin.length() == 0 || pin.length() > 16)
			return null;
		String hexPinBuf = HisuStr.byte2hex(pin.getBytes());
		HisuPkForm pkForm = new HisuPkForm();
		pkForm.HisuGetPKOutOfRacalHsmCmdReturnStr(derPK);
		HisuPKEncrypt PKEncrypt = new HisuPKEncrypt(pkForm.getPkMod(),
				pkForm.getPkEvl());
		String pinByPK = PKEncrypt.Encrypt(hexPinBuf);
		return pinByPK;

	}

	/**
	 * PIN block is the PIN length as one byte in hex followed by the PIN, right-padded to 16
	 * characters by RightAddXF, e.g. "123456" starts "06123456", then XORed with sixteen zero
	 * digits and DES-encrypted under zek. Returns PIN cipher, then check value, then RSA-wrapped
	 * zek.
	 */
	public String EncryptPin01ByPK(String pin, String pan, String derPK) {
		makeRandomKey();
		if (pin == null || pin.length() == 0 || pin.length() > 16)
			return null;
		if (pan == null || pan.length() == 0 || pan.length() > 16)
			return null;

		byte plen[] = new byte[1];
		plen[0] = (byte) pin.length();
		String pinLenStr = HisuStr.byte2hex(plen);
		String pinStr = HisuStr.RightAddXF(new StringBuilder(pinLenStr)
				.append(pin).toString(), 16);
		String panStr = "0000000000000000";
		String tmpBuf = HisuStr.XorOperAscHex(pinStr, panStr);

		HisuDes des = new HisuDes(zek);

		String cipherPin = des.enc(tmpBuf);
		zekCheckVal = des.enc("0000000000000000");

		HisuPkForm pkForm = new HisuPkForm();
		pkForm.HisuGetPKOutOfRacalHsmCmdReturnStr(derPK);
		HisuPKEncrypt PKEncrypt = new HisuPKEncrypt(pkForm.getPkMod(),
				pkForm.getPkEvl());
		String zekDerFormat = new StringBuilder("301C0410").append(zek).append(
				"04089999999999999999").toString();
		DesKeyByPK = PKEncrypt.Encrypt(zekDerFormat);
		if (DesKeyByPK == null)
			return null;
		DesKeyByPK = new StringBuilder(cipherPin).append(zekCheckVal).append(
				DesKeyByPK).toString();
		return DesKeyByPK;

	}

	/**
	 * Returns zek in three forms joined: encrypted under LocalProtectKey, its check value, and
	 * RSA-wrapped under derPK; null only if RSA encryption fails.
	 */
	public String GenerateKeyByPk(String derPK) {
		makeRandomKey();

		HisuDes des = new HisuDes(zek);
		zekCheckVal = des.enc("0000000000000000");

		HisuPkForm pkForm = new HisuPkForm();
		pkForm.HisuGetPKOutOfRacalHsmCmdReturnStr(derPK);
		HisuPKEncrypt PKEncrypt = new HisuPKEncrypt(pkForm.getPkMod(),
				pkForm.getPkEvl());
		String zekDerFormat = new StringBuilder("301C0410").append(zek).append(
				"04089999999999999999").toString();
		DesKeyByPK = PKEncrypt.Encrypt(zekDerFormat);
		if (DesKeyByPK == null)
			return null;
		
		HisuDes des2 = new HisuDes(LocalProtectKey);
		String keyByProKey=des2.enc(zek);
		
		String retStr=new StringBuilder(keyByProKey).append(zekCheckVal).append(DesKeyByPK).toString();
		return retStr;

	}

	/**
	 * kek arrives encrypted under LocalProtectKey; encWK is 16 hex digits of check value followed
	 * by 32 hex digits of the working key encrypted under kek. The recovered key is accepted only
	 * if its recomputed check value matches, otherwise null; on match it is returned encrypted
	 * under LocalProtectKey, the form the ByWK methods take. An encWK shorter than 48 characters
	 * throws StringIndexOutOfBoundsException.
	 */
	public String DecryptWKByKey(String kek, String encWK) {

		HisuDes des1 = new HisuDes(LocalProtectKey);

		String kekValue = des1.dec(kek);

		String wkCheckValue = encWK.substring(0, 16);
		String wkByKek = encWK.substring(16, 48);

		HisuDes des = new HisuDes(kekValue);

		String wk = des.dec(wkByKek);
		HisuDes des2 = new HisuDes(wk);
		String wkCheckVal = des2.enc("0000000000000000");

		if (!wkCheckVal.equals(wkCheckValue)) {
			return null;
		}
		
		wk=des1.enc(wk);
		return wk;

	}

	private String EncryptLoginPinByWK(String pin, String wk) {
		makeRandomKey();
		if (pin == null || pin.length() == 0 || pin.length() > 16)
			return null;

		String pinStr = pin;
		// Hex of the PIN bytes is padded with '0' characters to 32 hex digits and turned back into
		// bytes, so the padding is zero bytes: "123ABC" gives 12 hex digits plus 20 '0', i.e. 6
		// PIN bytes and 10 zero bytes.
		if (pin.length() != 16) {// 凑足16字节
			String pinBuf = HisuStr.byte2hex(pin.getBytes());
			int len = 32;
			byte[] newbytes = new byte[len];
			for (int i = 0; i < len; i++) {
				newbytes[i] = (byte) 0x30;
			}
			System.arraycopy(pinBuf.getBytes(), 0, newbytes, 0, pinBuf
					.getBytes().length);
			pinBuf = new String(newbytes);
			pinStr = new String(HisuStr.hex2byte(pinBuf));
		}
		// Sixteen ASCII '0' bytes (0x30 each) XORed with the 16 PIN bytes.
		byte[] panBuf = new byte[16];
		String panStr = "0000000000000000";
		System.arraycopy(panStr.getBytes(), 0, panBuf, 0, 16);
		byte[] tmpBuf = HisuStr.XorOper(panBuf, pinStr.getBytes(), 16);
		HisuDes des = new HisuDes(zek);// 加密PIN
		String cipherPin = des.enc(HisuStr.byte2hex(tmpBuf));

		// Kept local, so zekCheckVal is left unchanged by this method.
		String checkVal = des.enc("0000000000000000");
		
		HisuDes des1 = new HisuDes(LocalProtectKey);
		
		// wk is decrypted with LocalProtectKey first, and zek is then encrypted under the clear
		// working key.
		String wkValue=des1.dec(wk);
		
		HisuDes des2 = new HisuDes(wkValue);
		
		String keyByWk=des2.enc(zek);
		
		String retStr=new StringBuilder(cipherPin).append(checkVal).append(keyByWk).toString();
		return retStr;

	}

	/**
	 * Same PIN block as EncryptPin01ByPK, but zek is wrapped under the working key: returns PIN
	 * cipher, check value, then zek under wk.
	 */
	public String EncryptPin01ByWK(String pin, String pan, String wk) {
		makeRandomKey();
		if (pin == null || pin.length() == 0 || pin.length() > 16)
			return null;
		if (pan == null || pan.length() == 0 || pan.length() > 16)
			return null;

		byte plen[] = new byte[1];
		plen[0] = (byte) pin.length();
		String pinLenStr = HisuStr.byte2hex(plen);
		String pinStr = HisuStr.RightAddXF(new StringBuilder(pinLenStr)
				.append(pin).toString(), 16);
		String panStr = "0000000000000000";
		String tmpBuf = HisuStr.XorOperAscHex(pinStr, panStr);

		HisuDes des = new HisuDes(zek);

		String cipherPin = des.enc(tmpBuf);
		zekCheckVal = des.enc("0000000000000000");

		HisuDes des1 = new HisuDes(LocalProtectKey);
		
		String wkValue=des1.dec(wk);
		
		HisuDes des2 = new HisuDes(wkValue);
		
		String keyByWk=des2.enc(zek);
		
		String retStr = new StringBuilder(cipherPin).append(zekCheckVal).append(
				keyByWk).toString();
		return retStr;

	}

	/**
	 * Returns null for null data or data over 4096 characters; a null phoneNum throws
	 * NullPointerException.
	 */
	public String EncryptDataByWK(String wk, String dataStr,String phoneNum) {
		if (dataStr == null || dataStr.length() > 4096)
			return null;

		makeRandomKey();

		
		// Prefixing "00" and keeping the last two characters pads the byte length to two digits:
		// 11 gives "0011" then "11", 5 gives "005" then "05"; lengths of 100 or more keep only
		// their last two digits.
		String phoneNumLenStr= new StringBuilder("00").append(phoneNum.getBytes().length).toString();
		int phoneNumLen=phoneNumLenStr.length();
		phoneNumLenStr=phoneNumLenStr.substring(phoneNumLen-2, phoneNumLen);
		
		String tmpPhoneNumStr=new StringBuilder(phoneNumLenStr).append(phoneNum).toString();
		
		String tmpPhoneNumBufHex = HisuStr.byte2hex(tmpPhoneNumStr.getBytes());
		

		HisuDes desEncPhoneNum = new HisuDes(LocalProtectKey);//LocalProtectKey 加密手机号，后台约定的固定密钥
		
		String encPhoneNumStr=desEncPhoneNum.enc(tmpPhoneNumBufHex);
		
		
		// Same scheme with four digits: 13 bytes gives "000013" then "0013".
		String dataLenStr = new StringBuilder("0000").append(dataStr.getBytes().length)
				.toString();
		int len=dataLenStr.length();
		dataLenStr=dataLenStr.substring(len-4, len);
		
		String tmpStr = new String();
		tmpStr = new StringBuilder(dataLenStr).append(dataStr).toString();

		String bufHex = HisuStr.byte2hex(tmpStr.getBytes());

		HisuDes des = new HisuDes(zek);

		String encStr = des.enc(bufHex);
		zekCheckVal = des.enc("0000000000000000");

		HisuDes des1 = new HisuDes(LocalProtectKey);// 取本地静态密钥
		String wkValue=des1.dec(wk);
		
		HisuDes des2 = new HisuDes(wkValue);
		
		String keyByWk=des2.enc(zek);
		
		// Field order is phone cipher, zek under wk, check value, data cipher.
		String retStr=new StringBuilder(encPhoneNumStr).append(keyByWk).append(zekCheckVal).append(encStr).toString();
		
		// The joined hex goes through HisuStr.replace with "00" and "XX", which has to be undone
		// before the fields can be split.
		retStr=HisuStr.replace(retStr, "00", "XX");
		
		return retStr;}

	/**
	 * Runs Encrypt once with a DER-encoded RSA key and once with a 128-hex-digit key to exercise
	 * the SM2 path.
	 */
	public static void main(String[] args) throws Exception {
		HisuEncPin encPin = new HisuEncPin();
		
		String loginPin="123ABC";
		String payPin = "123456";
		String pan = "13800138000";
		String pin = "1111";

		String derPK = "308189028181009C91E89CF1FC8D4CC80C717D5EB5AA05BB0DD8BD4B9E1F3F4F81BB3DC7EA6524469D82203E8F2A8B53F866C69E109AAA8BF87A8381DEE5B0A4F1B2DBF6EAEDEF2231CE894CC1EDE1BB78C2DA2D72F0C6E91A9BC79D2535D7F1B707A43CD0758F9D81ABEB1E3D7A81E830F511096A38EADBF0D69692C41C600B0A1F685AB2F9CD0203010001";

		String pinDataAndDesKeyByPK = encPin.Encrypt(pin, derPK);

		System.out.println(new StringBuilder("pinDataAndDesKeyByPK=[").append(
				pinDataAndDesKeyByPK).append("]").toString());
		System.out.println(new StringBuilder("ZekCheckVal=[").append(
				encPin.getZekCheckVal()).append("]").toString());


		String plainText="32abc12778888";
		String pubk="4D47920AF12FA98ACB945769CB9412E8749CB8412CEC1BE5EDE55884F0B4BDE4A425F0017FEBFC264AA83FA02ADB57450B2EB771F4896912889AC537B15452CB";
		
		pinDataAndDesKeyByPK = encPin.Encrypt(plainText, pubk);

		System.out.println(new StringBuilder("pinByPK=[").append(pinDataAndDesKeyByPK).append("]").toString());

	}

}
