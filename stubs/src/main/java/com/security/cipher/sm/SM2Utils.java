package com.security.cipher.sm;

import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * Stands in for the outside SM2 helper com.security.cipher.sm.SM2Utils, which no registry serves;
 * written from its caller (api.HisuEncPin) on BouncyCastle: SM2 public-key encryption on the
 * curve sm2p256v1, cipher text C1‖C3‖C2 with C1 starting with 04.
 */
public class SM2Utils {

	private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");

	/**
	 * @param publicKey X‖Y (64 bytes) or 04‖X‖Y (65 bytes)
	 */
	public static byte[] encrypt(byte[] publicKey, byte[] data) throws InvalidCipherTextException {
		byte[] point = publicKey;
		if (publicKey.length == 64) {
			point = new byte[65];
			point[0] = 0x04;
			System.arraycopy(publicKey, 0, point, 1, 64);
		}
		ECDomainParameters domain = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN());
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(CURVE.getCurve().decodePoint(point), domain), new SecureRandom()));
		return engine.processBlock(data, 0, data.length);
	}
}
