/*
 * SM2 public-key encryption on curve sm2p256v1 with a fresh SecureRandom on each call, so equal
 * inputs encrypt differently each time. decodePoint parses the key, so it must keep its leading
 * encoding byte.
 */
package cn.landaria.connPool.api.softwareAlgorithm.sm2;

import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * SM2 公钥加密
 */
public class SM2Utils {

	/**
	 * 用 SM2 公钥（04||X||Y，65 字节）加密数据；mode 0 输出 C1C2C3，1 输出 C1C3C2，C1 带 04 前缀
	 */
	public static byte[] encrypt(byte[] publicKey, byte[] data, int mode) throws Exception {
		X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
		ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
		ECPublicKeyParameters pk = new ECPublicKeyParameters(x9.getCurve().decodePoint(publicKey), domain);
		// Any mode other than 1 gives C1C2C3. The output is 65 + data.length + 32 bytes.
		SM2Engine engine = new SM2Engine(mode == 1 ? SM2Engine.Mode.C1C3C2 : SM2Engine.Mode.C1C2C3);
		engine.init(true, new ParametersWithRandom(pk, new SecureRandom()));
		return engine.processBlock(data, 0, data.length);
	}
}
