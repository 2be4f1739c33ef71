package dealType.util.security.sm2;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * Stands in for the outside class dealType.util.security.sm2.Sm2Utils, which no registry serves.
 * Written from its callers (api.tssc.HisuTSSCAPI, api.HisuTSSCAPISoft.HisuTSSCAPISoft) on
 * BouncyCastle: an SM2 public key from its X and Y, and SM2 encryption whose output is 04 || C1 X||Y
 * || C3 || C2, the layout the callers cut up.
 */
public class Sm2Utils {

	/** The SM2 public key (curve sm2p256v1) of the 32-byte coordinates x and y. */
	public static CipherParameters sm2PubKeyGet(byte[] x, byte[] y) {
		X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
		ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
		return new ECPublicKeyParameters(
				x9.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y)), domain);
	}

	/** SM2-encrypts data with the public key; the result is C1 (with 04) || C3 || C2. */
	public static byte[] Encrypt(CipherParameters publicKey, byte[] data) throws Exception {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
		return engine.processBlock(data, 0, data.length);
	}
}
