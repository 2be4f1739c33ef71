package dealType.frsDemo;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stands in for the outside class dealType.frsDemo.HandleTrsDa (face-recognition data handling),
 * which no registry serves. Written from its caller, the faceRecognition* methods of
 * api.tssc.HisuTSSCAPI, on BouncyCastle: SM4-CBC with a zero IV and a hex key, base64 in and out,
 * with PKCS#7 padding or (NoPadding forms) none.
 */
public class HandleTrsDa {

	/** SM4-CBC encrypts the base64 data with PKCS#7 padding; returns base64. */
	public static String handlePic(String hexKey, String base64Data) throws Exception {
		return sm4Cbc(true, true, hexKey, base64Data);
	}

	/** SM4-CBC encrypts the base64 data (a multiple of 16 bytes) without padding; returns base64. */
	public static String handlePicNoPadding(String hexKey, String base64Data) throws Exception {
		return sm4Cbc(true, false, hexKey, base64Data);
	}

	/** SM4-CBC decrypts the base64 data and removes the PKCS#7 padding; returns base64. */
	public static String sm4CbcDecryptPic(String hexKey, String base64Data) throws Exception {
		return sm4Cbc(false, true, hexKey, base64Data);
	}

	/** SM4-CBC decrypts the base64 data without padding; returns base64. */
	public static String sm4CbcDecryptPicNoPadding(String hexKey, String base64Data) throws Exception {
		return sm4Cbc(false, false, hexKey, base64Data);
	}

	private static String sm4Cbc(boolean encrypt, boolean pad, String hexKey, String base64Data) throws Exception {
		BufferedBlockCipher cipher = pad
				? new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding())
				: new BufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(Hex.decode(hexKey)), new byte[16]));
		byte[] in = Base64.decode(base64Data);
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int n = cipher.processBytes(in, 0, in.length, out, 0);
		n += cipher.doFinal(out, n);
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return Base64.toBase64String(result);
	}
}
