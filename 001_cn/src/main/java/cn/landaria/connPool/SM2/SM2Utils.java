package cn.landaria.connPool.SM2;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

/**
 * SM2 public-key encryption (through softwareAlgorithm.sm2.SM2Utils) and private-key decryption on
 * the curve sm2p256v1. Cipher text is C1‖C3‖C2 with C1 as an uncompressed point starting with 04.
 */
public class SM2Utils {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN());

    /**
     * @param publicKey 04‖X‖Y (65 bytes) or X‖Y (64 bytes)
     */
    public static byte[] encrypt(byte[] publicKey, byte[] data) throws Exception {
        if (publicKey.length == 64) {
            byte[] point = new byte[65];
            point[0] = 0x04;
            System.arraycopy(publicKey, 0, point, 1, 64);
            publicKey = point;
        }
        return cn.landaria.connPool.api.softwareAlgorithm.sm2.SM2Utils.encrypt(publicKey, data, 1);
    }

    /**
     * @param privateKey the private key d (32 bytes)
     */
    public static byte[] decrypt(byte[] privateKey, byte[] encryptedData) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN));
        return engine.processBlock(encryptedData, 0, encryptedData.length);
    }
}
