package cn.landaria.connPool.api;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/********************************************
					DES/3DES ECB 加解密（十六进制串），基于 BC 库
 ********************************************/

public class HisuDes {
	private byte[] key = null;

	/********************************************
	功能: 设置密钥
	参数: hexKey:密钥（十六进制），16位为单DES，32/48位为3DES
	 ********************************************/
	public HisuDes(String hexKey) {
		key = HisuStr.hex2byte(hexKey);
	}

	// 加密十六进制数据，不足8字节整数倍时右补0x00，返回十六进制密文
	public String enc(String plainHexStr) {
		return crypt(true, plainHexStr);
	}

	// 解密十六进制密文，返回十六进制明文
	public String dec(String cipherHexStr) {
		return crypt(false, cipherHexStr);
	}

	private String crypt(boolean forEncryption, String hexStr) {
		BlockCipher eng = key.length == 8 ? new DESEngine() : new DESedeEngine();
		eng.init(forEncryption, new KeyParameter(key));

		byte[] data = HisuStr.hex2byte(hexStr);
		byte[] buf = new byte[(data.length + 7) / 8 * 8];
		System.arraycopy(data, 0, buf, 0, data.length);
		for (int i = 0; i < buf.length; i += 8) {
			eng.processBlock(buf, i, buf, i);
		}
		return HisuStr.byte2hex(buf);
	}
}
