/*
 * DES and 3DES with data and keys as hex strings. DES_3 runs ECB one 8-byte block at a time, and
 * genDesKeyOfSpecLen makes random odd-parity keys in the same hex form.
 */
package cn.landaria.connPool.api.softwareAlgorithm;

import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.DESParameters;
import org.bouncycastle.crypto.params.KeyParameter;

import cn.landaria.connPool.commons.HisuStrFunGrp;

/**
 * DES/3DES 软件算法函数组：十六进制串表示的数据与密钥
 */
public class HisuDesFunGrp {

	/**
	 * DES/3DES ECB 加解密，data、key 均为十六进制串，data 为 16 的倍数；
	 * key 16 位为单倍长 DES，32/48 位为双倍长/三倍长 3DES。
	 * mode 0 加密，1 解密；返回大写十六进制结果，出错返回 null
	 */
	public static String DES_3(String data, String key, int mode) {
		try {
			byte[] keyBytes = HisuStrFunGrp.aschex_to_bcdhex(key);
			byte[] in = HisuStrFunGrp.aschex_to_bcdhex(data);
			// The length is checked after any odd-length hex has gained a trailing '0'. Only whole
			// 8-byte blocks pass; empty input is refused too.
			if (in.length == 0 || in.length % 8 != 0) {
				return null;
			}
			// An 8-byte key selects single DES, and 16 or 24 bytes select 3DES. Any other length
			// makes init throw, and the catch turns that into null.
			BlockCipher engine = keyBytes.length == 8 ? new DESEngine() : new DESedeEngine();
			// Mode 0 encrypts; every other value decrypts.
			engine.init(mode == 0, new KeyParameter(keyBytes));
			byte[] out = new byte[in.length];
			for (int i = 0; i < in.length; i += 8) {
				engine.processBlock(in, i, out, i);
			}
			return HisuStrFunGrp.bcdhex_to_aschex(out);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * 产生指定字节长度（8/16/24）的随机 DES 密钥，按奇校验调整，返回大写十六进制串
	 */
	public static String genDesKeyOfSpecLen(int len) {
		byte[] key = new byte[len];
		new SecureRandom().nextBytes(key);
		// Adjusts the low bit of each byte so that every byte has an odd count of one bits.
		DESParameters.setOddParity(key);
		return HisuStrFunGrp.bcdhex_to_aschex(key);
	}
}
