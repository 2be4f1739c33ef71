/*
 * Encrypts hex strings with RSA and PKCS#1 padding through Bouncy Castle, using a public key given
 * as hex modulus and exponent. The two-argument constructor builds the key parameters and padded
 * engine; Encrypt initialises it for encryption on each call, processes one block and returns hex,
 * or null on failure. The no-argument constructor leaves eng null, so Encrypt then throws
 * NullPointerException.
 */
package cn.landaria.connPool.api;

import java.math.BigInteger;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/********************************************
					RSA 公钥加密（PKCS#1 填充），基于 BC 库
 ********************************************/


public class HisuPKEncrypt {
	RSAKeyParameters pubParameters = null;

	AsymmetricBlockCipher eng = null;

	public HisuPKEncrypt() {}

	/********************************************
	功能: 用公钥模和公钥指数初始化 BC 库 RSA/PKCS1 加密引擎
	参数: mod:公钥模（十六进制） pubExp：公钥指数（十六进制）
	 ********************************************/
	public HisuPKEncrypt(String mod,String pubExp){

		BigInteger mbig = new BigInteger(mod, 16);
		BigInteger ebig = new BigInteger(pubExp, 16);

		pubParameters = new RSAKeyParameters(false, mbig, ebig);
		eng = new RSAEngine();

		eng = new PKCS1Encoding(eng);

	}

	// 加密十六进制明文，返回十六进制密文；失败返回 null
	public String Encrypt(String plainHexStr) {
		String cipherStr=null;

		byte[] ciphertext = null;
		byte[] plaintext=HisuStr.hex2byte(plainHexStr);

	
		// Plaintext must fit one block, at most the modulus length minus 11 padding bytes, or
		// processBlock throws and null is returned.
		eng.init(true, pubParameters);

		try {
			ciphertext = eng.processBlock(plaintext, 0, plaintext.length);
			cipherStr=HisuStr.byte2hex(ciphertext);
			return cipherStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}


}
