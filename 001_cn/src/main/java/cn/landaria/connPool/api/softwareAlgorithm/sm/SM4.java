package cn.landaria.connPool.api.softwareAlgorithm.sm;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 分组算法（ECB，16 字节一组）
 */
public class SM4 {

	/**
	 * 对 in 的前 inLen 字节（16 的倍数）按 ECB 方式运算，结果写入 out；
	 * key 为 16 字节，mode 1 加密，0 解密
	 */
	public void sms4(byte[] in, int inLen, byte[] key, byte[] out, int mode) {
		SM4Engine engine = new SM4Engine();
		engine.init(mode == 1, new KeyParameter(key));
		for (int i = 0; i + 16 <= inLen; i += 16) {
			engine.processBlock(in, i, out, i);
		}
	}
}
